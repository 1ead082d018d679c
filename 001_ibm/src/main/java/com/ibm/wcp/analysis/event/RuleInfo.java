/*
 * Holds a rule name and a campaign as a serializable value object. Accessors trace entry and exit
 * through Logger, and equals compares both fields with the same null-aware test that ResourceInfo
 * uses.
 */
package com.ibm.wcp.analysis.event;

import com.ibm.wcm.utils.Logger;

import java.io.Serializable;

public class RuleInfo implements Serializable
{
	/**
	 * Public and mutable; getRule and setRule read and write this field.
	 */
	public String ruleName = null;
	public String campaign = null;

	/**
	 * Set once from the runtime class name by the first constructor call; being static it is not
	 * part of the serialized form.
	 */
	private static transient String CLASSNAME = null;

	private static final String METHOD_CTOR			= "RuleInfo";
	private static final String METHOD_GETRULE		= "getRule";
	private static final String METHOD_SETRULE		= "setRule";
	private static final String METHOD_GETCAMPAIGN	= "getCampaign";
	private static final String METHOD_SETCAMPAIGN	= "setCampaign";
	private static final String METHOD_TOSTRING		= "toString";
	private static final String METHOD_EQUALS		= "equals";

	private static final String STRING_RULE			= "Rule = ";
	private static final String STRING_CAMPAIGN		= "; Campaign = ";
    private static final String COPYRIGHT =
        "Licensed Materials - Property of Example Vendor\n\n" +
        "5724-B88\n\n" +
        "© Copyright Example Vendor  2001, 2002";

	/**
	 * Constructor
	 */
	public RuleInfo ()
	{
		// Leaves both fields null.
		this (null, null);
	}

	/**
	 * Constructor
	 */
	public RuleInfo (String ruleName, String campaign)
	{
		if (CLASSNAME == null)
			CLASSNAME = getClass().getName();
		String temp = null;
		if (Logger.isTraceEnabled (Logger.ENTRY))
			Logger.traceEntry (CLASSNAME, METHOD_CTOR, new Object[]{ruleName,
				temp});
		// Both values are stored as given; neither is checked or trimmed.
		this.ruleName = ruleName;
		this.campaign = campaign;
		if (Logger.isTraceEnabled (Logger.EXIT))
			Logger.traceExit (CLASSNAME, METHOD_CTOR);
    }

	/**
	 * Returns the rule
	 * @return rule
	 */
	public String getRule () {
		// Entry and exit are traced back to back, with the returned value, only when ENTRYEXIT
		// tracing is on.
		if (Logger.isTraceEnabled (Logger.ENTRYEXIT)) {
			Logger.traceEntry (CLASSNAME, METHOD_GETRULE);
			Logger.traceExit (CLASSNAME, METHOD_GETRULE, ruleName);
		}
		return ruleName;
	}

	/**
	 * Sets the rule
	 */
	public void setRule (String ruleName) {
		if (Logger.isTraceEnabled (Logger.ENTRY))
			Logger.traceEntry (CLASSNAME, METHOD_SETRULE, ruleName);
		this.ruleName = ruleName;
		if (Logger.isTraceEnabled (Logger.EXIT))
			Logger.traceExit (CLASSNAME, METHOD_SETRULE);
	}

	/**
	 * Returns the campaign
	 * @return campaign
	 */
	public String getCampaign () {
		if (Logger.isTraceEnabled (Logger.ENTRYEXIT)) {
			Logger.traceEntry (CLASSNAME, METHOD_GETCAMPAIGN);
			Logger.traceExit (CLASSNAME, METHOD_GETCAMPAIGN, campaign);
		}
		return campaign;
	}

	/**
	 * Sets the campaign
	 */
	public void setCampaign (String campaign) {
		if (Logger.isTraceEnabled (Logger.ENTRY))
			Logger.traceEntry (CLASSNAME, METHOD_SETCAMPAIGN, campaign);
		this.campaign = campaign;
		if (Logger.isTraceEnabled (Logger.EXIT))
			Logger.traceExit (CLASSNAME, METHOD_SETCAMPAIGN);
	}

	/**
	 * Returns the string representation
	 */
	public String toString () {
		if (Logger.isTraceEnabled (Logger.ENTRY))
			Logger.traceEntry (CLASSNAME, METHOD_TOSTRING);
		String result = "";
		// Nulls print as "null"; ("r", null) gives "Rule = r; Campaign = null".
		result += STRING_RULE + ruleName + STRING_CAMPAIGN + campaign;
		if (Logger.isTraceEnabled (Logger.EXIT))
			Logger.traceExit (CLASSNAME, METHOD_TOSTRING, result);
		return result;
	}

	/**
	 * A field matches when both references are the same, both null included, or when this side is
	 * non-null and String.equals agrees; RuleMapping uses this to skip a rule already recorded for
	 * a resource.
	 */
	public boolean equals (Object ruleInfo) {
		if (Logger.isTraceEnabled (Logger.ENTRY))
			Logger.traceEntry (CLASSNAME, METHOD_EQUALS, ruleInfo);
		boolean result = false;
		if (((ruleName == ((RuleInfo)ruleInfo).ruleName) || (ruleName != null && ruleName.equals(((RuleInfo)ruleInfo).ruleName)))
			&& ((campaign == ((RuleInfo)ruleInfo).campaign) || (campaign != null && campaign.equals(((RuleInfo)ruleInfo).campaign))))
			result = true;
		if (Logger.isTraceEnabled (Logger.EXIT))
			Logger.traceExit (CLASSNAME, METHOD_EQUALS, new Boolean(result));
		return result;
	}
}
