package com.ibm.websphere.personalization;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.rules.RuntimeRuleExecutor;

import java.util.Map;

/**
 * <b>Reserved for Wcs, not intended for public use.</b>
 * This class provides the implementation of the AbstractRuleExecutor for Runtime scenarios.
 * 
 */
public class RuleExecutorRuntime extends AbstractRuleExecutor {

    /** 
     * Log Template interface.
     */
    
    private static final Logger log = LogFactory.getLog(RuleExecutorRuntime.class);

    /** 
     * <b>Reserved for Wcs, not intended for public use.</b>
     */
    private static final String copyright = "Licensed Materials - Property of Sample Vendor\n\n5724-B88\n\n\u00a9 Copyright Sample Vendor  2001, 2002";
    
    /**
     * Reference to the Runtime Rule Executor.
     */
    protected RuntimeRuleExecutor tp;

    /**
     * The exception raised while creating the Runtime Rule Executor, if any.
     */
    private PersonalizationException initError;
    
    /**
     * Creates an instance of the Rules Runtime Rule Executor 
     */
    public RuleExecutorRuntime () {
        try {
            tp = new RuntimeRuleExecutor();
            // Caching is enabled on every new executor. RuleMitigator builds a new executor on
            // each getInstance call in runtime mode.
            tp.enableCaching();
        } catch (PersonalizationException e) {
            // On failure the exception is printed and kept, and tp stays null. fire then rethrows
            // it instead of running the rule.
            initError = e;
            e.printStackTrace();
        }
    }

    /** 
     * Fires the rule trigger and returns the results of the rule.
     * @param requestContext The RequestContext representing the request that caused the trigger to fire. 
     * @param ruleInput The map containing the input parameters to the rule; its "ibmpzn:scopeId"
     * entry selects the scope folder.
     * @param ruleName The name of the rule to run.
     * @return Object  the results of the rule.
     *
     */
    public Object fire(RequestContext requestContext, Map ruleInput, String ruleName) throws Exception {
        
        String methodName = "fire";
        if (log.isEntryExitEnabled()) {
            log.entering(RuleExecutorRuntime.class.getName(), methodName, new Object[] {requestContext, ruleInput, ruleName});
        }

        Object results = null;
        if (tp != null) {
            // ruleInput must hold a String under "ibmpzn:scopeId", because the next line calls
            // equals on it.
            String scopeId =(String) ruleInput.get("ibmpzn:scopeId");
            // An empty id is passed through unchanged; any other id gets a leading slash, so "abc"
            // becomes "/abc". The folder stays set on tp until the next call changes it.
            if (scopeId.equals("")) {
                tp.setScopeFolder(scopeId);
            } else {
                tp.setScopeFolder("/" + scopeId);
            }
            results = tp.runRule(null, ruleName, ruleInput, requestContext);            
            if (log.isEntryExitEnabled()) {
                log.exiting(RuleExecutorRuntime.class.getName(), methodName, results);
            }
            return results;
        } else {
           if (initError != null) {
               throw initError;
           }
           // Reached only when tp is null, so the message always ends with "tp=null".
           throw new PersonalizationException("RuleExecutorRuntime.fire invalid params - requestContext=" + requestContext + 
               " ruleInput=" + ruleInput + " ruleName=" + ruleName + " tp=" + tp);
        }       
    }
}
