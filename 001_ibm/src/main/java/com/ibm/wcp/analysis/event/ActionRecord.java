package com.ibm.wcp.analysis.event;

import com.ibm.wcm.utils.Logger;
import com.ibm.wcp.analysis.util.LogUtils;
import com.ibm.wcp.runtime.feedback.sa.external.parser.WsaParsedField;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Layout of the ActionEvent object as it will be written to the log file.
 */
public class ActionRecord
    implements LogRecord
{
    /** Collection of all tokens which comprise this analysis record */
    private Vector tokens = null;

    /** Fully qualified class name - for trace */
    private static String CLASSNAME = null;    

    /** Method names - for trace */  
    private static final String METHOD_CTOR = "ActionRecord";
    private static final String METHOD_INIT = "initialize";
    private static final String METHOD_CREATETOKEN = "createActionToken";    
    private static final String METHOD_GETTOKENS = "getTokens";
	
	// Exception messages - for trace
	private static final String EXCEPT_DATA_INVALID = "Action data is invalid.";

    static final private String COPYRIGHT =
	    "Licensed Materials - Property of IBM\n\n" +
	    "5724-B88\n\n" +
	    "\u00a9 Copyright IBM Corp.  2001, 2002";
    
    /**
     * The one and only constructor
     * @param event - the action event
     */
    public ActionRecord (ActionEvent event)     {
      if (CLASSNAME == null)
          CLASSNAME = this.getClass().getName();      
      if (Logger.isTraceEnabled(Logger.ENTRY))
          Logger.traceEntry(CLASSNAME, METHOD_CTOR, event);
      
      initialize(event);        
  
      if (Logger.isTraceEnabled(Logger.EXIT))
            Logger.traceExit(CLASSNAME, METHOD_CTOR);
    }


    /**
    * ActionRecord - Converts the ActionEvent object to a collection of tokens
    * representing the layout of the log record
    * @param event - the action event                      
    */
    private void initialize(ActionEvent event) {
        if (Logger.isTraceEnabled(Logger.ENTRY))
            Logger.traceEntry(CLASSNAME, METHOD_INIT);

        tokens = new Vector();        
        Hashtable actionData = event.getActionData();        
        RuleInfo[] ruleInfo = event.getRuleInfo();
        ResourceInfo resourceInfo = event.getResourceInfo();
		// One token is written per rule, and each token repeats the action, resource and data
		// keys. A null array still gives one token without rule keys, and so does a null element.
		// An empty array gives no token at all.
		if (ruleInfo != null)
		{
			// an action event can carry multiple rules - put one rule on each
			// token
			for (int i = 0; i < ruleInfo.length; i++)
			{
				this.tokens.add(this.createActionToken(event.getActionName(),
																  resourceInfo, ruleInfo[i],
																  actionData));
			}
		}
		else
		{
			this.tokens.add(this.createActionToken(event.getActionName(),
															  resourceInfo, null, actionData));
		}
        if (Logger.isTraceEnabled(Logger.EXIT))
            Logger.traceExit(CLASSNAME, METHOD_INIT);        
    }	
    
    private WsaParsedField createActionToken(String actionName,
                                             ResourceInfo resourceInfo,
                                             RuleInfo ruleInfo,
                                             Hashtable actionData) {
        if (Logger.isTraceEnabled(Logger.ENTRY))
            Logger.traceEntry(CLASSNAME, METHOD_CREATETOKEN, 
							  new Object[] { actionName, resourceInfo, ruleInfo, actionData } );
			
		// Key order within a token is fixed: wcpAction, then resource id, collection, rule and
		// campaign, then the action data entries.
		WsaParsedField actionToken = null;
		
		// always start with the action name as a key
		actionToken = LogUtils.createKVPToken(82, "wcpAction",
										  	  new String[] { actionName });

		// A null resourceInfo, or a null id or collection name, only leaves out that key. The
		// token is still written.
		if (resourceInfo != null)
		{
			String resourceId = resourceInfo.getResourceId();
			String collectionName = resourceInfo.getCollectionName();
			// add the resource id if present
			if (resourceId != null)
			{
				LogUtils.appendKVPToken(actionToken, "wcpActionResId",
											  new String[] { resourceId });
			}
			// add the collection name if present
			if (collectionName != null)
			{
				LogUtils.appendKVPToken(actionToken, "wcpActionCollection",
											  new String[] { collectionName });
			}
		}
		
		if (ruleInfo != null)
		{
			String ruleName = ruleInfo.getRule();
			String ruleCampaign = ruleInfo.getCampaign();
			if (ruleName != null)
			{
				// append the rule name
				LogUtils.appendKVPToken(actionToken, "wcpActionRule",
											  new String[] { ruleName });				
			}
			if (ruleCampaign != null)
			{
				// append the rule campaign
				LogUtils.appendKVPToken(actionToken, "wcpActionCampaign",
											  new String[] { ruleCampaign });				
			}			
		}
		
		if (actionData != null)
		{
			// append the action data 
			Enumeration e = actionData.keys();
			// Hashtable enumeration order is not defined, so the action data keys may come out in
			// any order after the fixed keys.
			while (e.hasMoreElements())
			{
				// Keys must be Strings. This cast is outside the try, so any other key type throws
				// ClassCastException out of the ActionRecord constructor.
				String key = (String)e.nextElement();
				// a value may be a String[] or a single String
				String[] value = null;
				// A String[] value is used as it is, and a single String is wrapped as a
				// one-element array. Any other type fails both casts, is traced as an error and
				// skipped, and the remaining entries are still added.
				try 
				{
					value = (String[])actionData.get(key);
				}
				catch (ClassCastException cce)
				{
					try 
					{
						value = new String[] { (String)actionData.get(key) };
					}
					catch (Exception ex)
					{
                        if (Logger.isTraceEnabled(Logger.ERROR))
                            Logger.trace(Logger.ERROR, CLASSNAME, METHOD_INIT,
										 EXCEPT_DATA_INVALID);						
					}
				}
				if (value != null)
				{
					LogUtils.appendKVPToken(actionToken, key, value);				
				}						
			}
		}    

        if (Logger.isTraceEnabled(Logger.EXIT))
            Logger.traceExit(CLASSNAME, METHOD_CREATETOKEN, actionToken);        
			
		return actionToken;
	}

    /**
     * @return A vector of tokens in order of their representation in the log record
     */
    public Vector getTokens() {
        if (Logger.isTraceEnabled(Logger.ENTRYEXIT)) {
            Logger.traceEntry(CLASSNAME, METHOD_GETTOKENS);
            Logger.traceExit(CLASSNAME, METHOD_GETTOKENS, tokens);
        }
		
		return tokens;
    }
}
