package com.ibm.websphere.personalization;

/**
 * The Rule Exit concept provides user exits for developers to intercept
 * the rules execution and filter the rules results.
 * An implementation of each of the three methods must be provided in the RuleExit class.
 * <br>
 * A rule exit is called either before a rule trigger is fired or after it has been fired.
 * The RuleExit class provides the methods for both cases.
 * <br><br>
 * Code Sample:<br>
 * Exiting a Rule Trigger:<br>
 * <pre>   
 * public class SampleRuleExit implements RuleExit {
	
	// aboutToExecuteRule is called before a given RuleTrigger is fired.
	public void aboutToExecuteRule(RuleTrigger contentSpot, RequestContext requestContext)  {
		// do something 
	}
	
	// getFilteredResults(RuleTrigger, RequestContext, Object[]) is called after a RuleTrigger is fired.
	public Object[] getFilteredResults (RuleTrigger contentSpot, RequestContext requestContext, 
		Object[] originalResults) {
			return(originalResults);
	}
	
	// getFilteredResults(RuleTrigger, RequestContext, String[]) is called after a RuleTrigger is fired
	// when the array returned by the fire is an array of strings.
	public String[] getFilteredResults (RuleTrigger contentSpot, RequestContext requestContext,
					String[] originalResults) {
			return(originalResults);
	}
   }
 * 
 *</pre>
 */
public interface RuleExit {
    
    /**
     * Provides access to the rule execution stream from Java. This method
     * is called before a given RuleTrigger is fired.
     * 
     * @param trigger        RuleTrigger representing the rule event about to be fired
     * @param requestContext RequestContext of the request that fires the trigger.
     */
    public void aboutToExecuteRule(RuleTrigger trigger, RequestContext requestContext);
    
    // This method is called after a RuleTrigger is fired.
    public Object[] getFilteredResults(RuleTrigger contentSpot, RequestContext requestContext, Object[] originalResults);

    // This method is called after a RuleTrigger is fired when the array returned by the fire is an array of strings.
    public String[] getFilteredResults(RuleTrigger contentSpot, RequestContext requestContext, String[] originalResults);
}
