/*
 * Turns one RuleEvent into a log record whose token list holds a single key-value token built
 * through LogUtils. The token starts from the rule name and adds the campaign, the collection name
 * and the resource ids when present; getTokens then returns that list.
 */
package com.ibm.wcp.analysis.event;

import com.ibm.wcm.utils.Logger;
import com.ibm.wcp.analysis.util.LogUtils;
import com.ibm.wcp.runtime.feedback.sa.external.parser.WsaParsedField;

import java.util.Vector;

public class RuleRecord implements LogRecord
{
	private Vector tokens = null;

	private static String CLASSNAME = null;

	private static final String METHOD_CTOR 		= "RuleRecord";
	private static final String METHOD_INIT			= "initialize";
	private static final String METHOD_GETTOKENS	= "getTokens";
    private static final String COPYRIGHT =
        "Licensed Materials - Property of Example Vendor\n\n" +
        "5724-B88\n\n" +
        "© Copyright Example Vendor  2001, 2002";

	/**
	 * Constructor
	 */
	public RuleRecord (RuleEvent event) {
		if (CLASSNAME == null)
			CLASSNAME = getClass().getName();
		if (Logger.isTraceEnabled (Logger.ENTRY))
			Logger.traceEntry (CLASSNAME, METHOD_CTOR, event);
		initialize (event);
		if (Logger.isTraceEnabled (Logger.EXIT))
			Logger.traceExit (CLASSNAME, METHOD_CTOR);
    }

	/**
	 * Initializes this record
	 * @param event RuleEvent from which the data comes
	 */
	private void initialize (RuleEvent event) {
		if (Logger.isTraceEnabled (Logger.ENTRY))
			Logger.traceEntry (CLASSNAME, METHOD_INIT);

		// A fresh Vector is created here and only one token is added, so the record always holds
		// exactly one token.
		tokens = new Vector();
		// The event's rule info must be non-null, since getRule is called on it directly.
		RuleInfo ruleInfo = event.getRuleInfo();
		WsaParsedField ruleToken = LogUtils.createKVPToken (81, "wcpRule", new String[]{ruleInfo.getRule()});
		String campaign = ruleInfo.getCampaign();
		// A null campaign is left out rather than written as an empty value.
		if (campaign != null)
			LogUtils.appendKVPToken (ruleToken, "wcpCampaign", new String[]{campaign});
		ResourceInfo[] resourceInfo = event.getResourceInfo();
		if (resourceInfo != null && resourceInfo.length > 0)
		{
			// Only the first resource's collection name is written, so resources from different
			// collections are all reported under that one name.
			String collectionName = resourceInfo[0].getCollectionName();
			if (collectionName != null)
				LogUtils.appendKVPToken (ruleToken, "wcpCollection", new String[]{collectionName});
			// All ids go into one multi-valued entry in array order, e.g. ids "a" and "b" give
			// wcpResourceId with values {a, b}.
			String[] resources = new String[resourceInfo.length];
			for (int i=0; i<resources.length; i++)
				resources[i] = resourceInfo[i].getResourceId();
			LogUtils.appendKVPToken (ruleToken, "wcpResourceId", resources);
		}
		tokens.add (ruleToken);

		if (Logger.isTraceEnabled (Logger.EXIT))
			Logger.traceExit (CLASSNAME, METHOD_INIT);
	}

	/**
	 * Returns the tokens for this record
	 * @return tokens
	 */
	public Vector getTokens() {
		if (Logger.isTraceEnabled (Logger.ENTRYEXIT)) {
			Logger.traceEntry (CLASSNAME, METHOD_GETTOKENS);
			Logger.traceExit (CLASSNAME, METHOD_GETTOKENS, tokens);
		}
		return tokens;
	}

}
