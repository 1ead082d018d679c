package com.ibm.websphere.personalization;

/**
 * Class RuleMitigator decides which Rule Executor class to instantiate based on the
 * runtime mode for the application. That is, it will instantiate an Authortime or Runtime Rule Executor based
 * on whether the request is a "runtime" request or a "preview" request. 
 * <br><br>
 *
 */
public class RuleMitigator {
    
    /** 
     * <b>Reserved for Wcs, not intended for public use.</b>
     */
    private static final String copyright = "Licensed Materials - Property of Sample Vendor\n\n5724-B88\n\n\u00a9 Copyright Sample Vendor  2001, 2002";
    
    /**
     * get RuleExecutor Instance.
     *
     * @param requestContext RequestContext
     * @return AbstractRuleExecutor, or <code>null</code> if the authortime executor cannot be created
     * @exception PersonalizationException
     */
    public static AbstractRuleExecutor getInstance (RequestContext requestContext) throws PersonalizationException {
        AbstractRuleExecutor ruleInstance = null;
        try {
            // Runtime mode gets a new RuleExecutorRuntime. Preview mode loads the authortime
            // executor by class name, so this class has no compile-time dependency on it.
            if (! requestContext.isPreviewMode())            {
                // this is a runtime instance
                ruleInstance = new RuleExecutorRuntime();
            } else {
                // this is an authortime instance
                ruleInstance = (AbstractRuleExecutor)Class.forName("com.ibm.websphere.personalization.RuleExecutorAuthortime").newInstance();
            } 
        } catch(ClassNotFoundException cnfe) {
        } catch(IllegalAccessException iae) {
        } catch(InstantiationException ie) {
        } 
        
        // Null when the authortime class is missing or cannot be instantiated, so callers must
        // check. A new executor is created on every call, and none is cached.
        return ruleInstance;
    }
    
}
