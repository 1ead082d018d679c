package com.ibm.websphere.personalization;

import java.io.Serializable;
import java.util.Map;

/** 
 * When the RequestContext, rule input and rule name are passed to the fire() method, the rule is executed.
 */

public abstract class AbstractRuleExecutor implements Serializable {
   
    /** 
     * Fires the named rule and returns its results.
     * @return  the results of the rule.
     * @exception Exception if found when running the rule.
     */
    abstract public Object fire(RequestContext requestContext, Map ruleInput, String contentSpotName) throws Exception;

	/**
	 * Starts false and changes only through setContentRule; isContentRule reports the stored flag
	 * as it is.
	 */
	protected boolean contentRule = false;
    public boolean isContentRule() {
    	return this.contentRule;
    }
    
    public void setContentRule(boolean contentRule) {
    	this.contentRule = contentRule;
    }

}
