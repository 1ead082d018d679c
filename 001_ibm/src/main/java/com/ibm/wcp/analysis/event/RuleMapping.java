/*
 * Maps each resource to the distinct rules that have selected it. setRuleForResource creates the
 * HashMap on first use and, for each resource, either starts a one-element array or replaces the
 * stored array with a copy extended by the new rule; getRuleForResource reads that array back.
 * Lookup relies on ResourceInfo.equals and hashCode, so keys match by field values rather than
 * identity.
 */
package com.ibm.wcp.analysis.event;

import com.ibm.wcm.utils.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Provides mapping from content items to rules
 */
public class RuleMapping implements Serializable
{
	/**
	 * Keys are ResourceInfo and values RuleInfo arrays; null until the first setRuleForResource
	 * call.
	 */
	private HashMap map = null;

	private static transient String CLASSNAME = null;

	private static final String METHOD_CTOR			= "RuleMapping";
	private static final String METHOD_GETID		= "getId";
	private static final String METHOD_GETRULE		= "getRuleForResource";
	private static final String METHOD_SETRULE		= "setRuleForResource";

	private static final String STRING_MAP			= "; map = ";
	private static final String STRING_RESOURCE		= "Resource = ";
	private static final String STRING_RULE			= " maps to rules = ";
	private static final String STRING_SEPARATOR	= "; ";
    private static final String COPYRIGHT =
        "Licensed Materials - Property of Example Vendor\n\n" +
        "5724-B88\n\n" +
        "© Copyright Example Vendor  2001, 2002";

	/**
	 * Constructor
	 */
	public RuleMapping ()
	{
		if (CLASSNAME == null)
			CLASSNAME = getClass().getName();
		if (Logger.isTraceEnabled (Logger.ENTRYEXIT)) {
			Logger.traceEntry (CLASSNAME, METHOD_CTOR);
			Logger.traceExit (CLASSNAME, METHOD_CTOR);
		}
    }

	/**
	 * Returns the rule(s) associated with the resource
	 * @param resourceInfo ResourceInfo
	 */
	protected RuleInfo[] getRuleForResource (ResourceInfo resourceInfo) {
		if (Logger.isTraceEnabled (Logger.ENTRY))
			Logger.traceEntry (CLASSNAME, METHOD_GETRULE, resourceInfo);
		// the map is only created once a rule has been set
		RuleInfo[] ruleInfo = map == null ? null : (RuleInfo[])map.get (resourceInfo);
		if (Logger.isTraceEnabled (Logger.EXIT))
			Logger.traceExit (CLASSNAME, METHOD_GETRULE, ruleInfo);
		return ruleInfo;
	}

	/**
	 * Sets the rule for the resources
	 * @param resourceInfo content items
	 * @param ruleInfo rule applied to the content items
	 */
	protected void setRuleForResource (ResourceInfo[] resourceInfo, RuleInfo ruleInfo) {
		if (Logger.isTraceEnabled (Logger.ENTRY))
			Logger.traceEntry (CLASSNAME, METHOD_SETRULE, new Object[]{resourceInfo, ruleInfo});

		if (map == null)
			map = new HashMap();

		// resourceInfo must not be null, since its length is read; an empty array adds no entries
		// but still creates the map.
		for (int i=0; i<resourceInfo.length; i++)
		{
			boolean isNew = true;
			RuleInfo[] currentRules = null;
			RuleInfo[] prevRules= (RuleInfo[]) map.get (resourceInfo[i]);
			if (prevRules == null)
			{
				currentRules = new RuleInfo[] {ruleInfo};
			}
			else
			{
				// Stops at the first equal rule; equality is by RuleInfo.equals, so two distinct
				// RuleInfo objects with the same name and campaign count as one.
				for (int j=0; j<prevRules.length && isNew; j++)
				{
					if (prevRules[j].equals(ruleInfo))
						isNew = false;
				}
				if (isNew)
				{
					// A new array is built rather than growing the stored one, so arrays returned
					// earlier by getRuleForResource keep their old contents; e.g. a resource
					// holding [A] given B becomes [A, B], and then given A again stays [A, B].
					currentRules = new RuleInfo[prevRules.length+1];
					for (int k=0; k<prevRules.length; k++) {
						currentRules[k]=prevRules[k];
					} 
					currentRules[prevRules.length] = ruleInfo;
				}
			}
			// When the rule was already present nothing is put, leaving the existing array as it
			// is.
			if (isNew)
				map.put (resourceInfo[i], currentRules);
		}

		if (Logger.isTraceEnabled (Logger.AUDIT))
			Logger.trace (Logger.AUDIT, CLASSNAME, METHOD_SETRULE, toString());

		if (Logger.isTraceEnabled (Logger.EXIT))
			Logger.traceExit (CLASSNAME, METHOD_SETRULE);
	}

	/**
	 * Returns the string representation
	 */
	public String toString ()
	{
		String result = "";
		// Object's toString supplies the class name and identity hash at the start.
		result += super.toString() + STRING_MAP;
		if (map != null) {
			Iterator iter = map.keySet().iterator();
			while (iter.hasNext()) {
				ResourceInfo resInfo = (ResourceInfo)iter.next();
				// Null keys are skipped, and within a resource null rules are skipped too; each
				// printed rule is followed by "; ".
				if (resInfo != null) {
					result += STRING_RESOURCE + resInfo.toString();
					RuleInfo[] ruleInfo = (RuleInfo[])map.get (resInfo);
					result += STRING_RULE;
					if (ruleInfo != null) {
						for (int i=0; i<ruleInfo.length; i++) {
							if (ruleInfo[i] != null) {
								result += ruleInfo[i].toString() + STRING_SEPARATOR;
							}
						}
					}
				}
			}
		}
		return result;
	}
}
