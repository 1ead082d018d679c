/*
 * Records one rule firing as a log event built from a servlet request, keeping the rule, the
 * resources it selected and an optional resource class. The constructor passes the request to
 * LogEvent, stores the rule and resources through the tracing setters, and, when at least one
 * resource is given, hands both to a SessionInfo built around a LogRequestObjectWrapper of the
 * same request. toString appends these fields to the parent's text.
 */
package com.ibm.wcp.analysis.event;

import com.ibm.wcm.utils.Logger;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

public class RuleEvent extends LogEvent implements Serializable
{
	private RuleInfo ruleInfo;
	private ResourceInfo[] resourceInfo;
	/**
	 * Not set by the constructor, so it stays null until setResourceClass is called.
	 */
	private String resourceClass;

	/**
	 * Static, so it is not part of the serialized form; set from the runtime class name of the
	 * first instance constructed.
	 */
	private static String CLASSNAME = null;

	private static final String METHOD_CTOR				= "RuleEvent";
	private static final String METHOD_GETRULEINFO		= "getRuleInfo";
	private static final String METHOD_SETRULEINFO		= "setRuleInfo";
	private static final String METHOD_GETRESOURCEINFO	= "getResourceInfo";
	private static final String METHOD_SETRESOURCEINFO	= "setResourceInfo";
	private static final String METHOD_GETRESOURCECLASS	= "getResourceClass";
	private static final String METHOD_SETRESOURCECLASS	= "setResourceClass";

	private static final String STRING_RULE				= "; Rule = ";
	private static final String STRING_RESOURCES		= "; Resource info = ";
	private static final String STRING_RESOURCECLASS	= "; Resource class = ";
    private static final String COPYRIGHT =
        "Licensed Materials - Property of Example Vendor\n\n" +
        "5724-B88\n\n" +
        "© Copyright Example Vendor  2001, 2002";

	/**
	 * Constructor
	 * @param request HttpServletRequest
	 * @param ruleInfo RuleInfo
	 * @param resInfo ResourceInfo array
	 */
	public RuleEvent (HttpServletRequest request, RuleInfo ruleInfo, ResourceInfo[] resInfo)
	{
		// Must come first as Java requires; LogEvent receives the request before any field here is
		// set.
		super(request);

		if (CLASSNAME == null)
			CLASSNAME = getClass().getName();

		if (Logger.isTraceEnabled (Logger.ENTRY))
			Logger.traceEntry (CLASSNAME, METHOD_CTOR, request);

		// Goes through the setters so that these assignments are traced the same way as later
		// updates.
		setRuleInfo (ruleInfo);
		setResourceInfo (resInfo);

		// A null or empty resource array skips the SessionInfo step entirely, so nothing is passed
		// on for events that selected no resources; the event still keeps the rule.
		if (resInfo != null && resInfo.length > 0)
		{
			// A fresh SessionInfo is created for each event around the same request; its
			// setRuleInfo call takes the resources first and the rule second.
			SessionInfo sessionInfo = new SessionInfo(new LogRequestObjectWrapper(request));
			sessionInfo.setRuleInfo(resInfo, ruleInfo);
		}

		if (Logger.isTraceEnabled (Logger.EXIT))
			Logger.traceExit (CLASSNAME, METHOD_CTOR);
    }

	/**
	 * Returns the rule info
	 * @return RuleInfo
	 */
	public RuleInfo getRuleInfo() {
		if (Logger.isTraceEnabled (Logger.ENTRYEXIT)) {
			Logger.traceEntry (CLASSNAME, METHOD_GETRULEINFO);
			Logger.traceExit (CLASSNAME, METHOD_GETRULEINFO, ruleInfo);
		}
		return ruleInfo;
	}

	/**
	 * Sets the rule info
	 * @param ruleInfo RuleInfo
	 */
	public void setRuleInfo (RuleInfo ruleInfo) {
		if (Logger.isTraceEnabled (Logger.ENTRY))
			Logger.traceEntry (CLASSNAME, METHOD_SETRULEINFO);
		this.ruleInfo = ruleInfo;
		if (Logger.isTraceEnabled (Logger.EXIT))
			Logger.traceExit (CLASSNAME, METHOD_SETRULEINFO, ruleInfo);
	}

	/**
	 * Returns the resource info
	 * @return ResourceInfo[]
	 */
	public ResourceInfo[] getResourceInfo() {
		if (Logger.isTraceEnabled (Logger.ENTRYEXIT)) {
			Logger.traceEntry (CLASSNAME, METHOD_GETRESOURCEINFO);
			Logger.traceExit (CLASSNAME, METHOD_GETRESOURCEINFO, resourceInfo);
		}
		return resourceInfo;
	}

	/**
	 * Sets the resource info
	 */
	public void setResourceInfo (ResourceInfo[] resourceInfo) {
		if (Logger.isTraceEnabled (Logger.ENTRY))
			Logger.traceEntry (CLASSNAME, METHOD_SETRESOURCEINFO);
		// The array reference is stored as given, so later changes by the caller to its elements
		// are seen by this event.
		this.resourceInfo = resourceInfo;
		if (Logger.isTraceEnabled (Logger.EXIT))
			Logger.traceExit (CLASSNAME, METHOD_SETRESOURCEINFO, resourceInfo);
	}

	/**
	 * Returns the resource class
	 * @return resource class
	 */
	public String getResourceClass() {
		if (Logger.isTraceEnabled (Logger.ENTRYEXIT)) {
			Logger.traceEntry (CLASSNAME, METHOD_GETRESOURCECLASS);
			Logger.traceExit (CLASSNAME, METHOD_GETRESOURCECLASS, resourceClass);
		}
		return resourceClass;
	}

	/**
	 * Sets the resource class
	 */
	public void setResourceClass (String resourceClass) {
		if (Logger.isTraceEnabled (Logger.ENTRY))
			Logger.traceEntry (CLASSNAME, METHOD_SETRESOURCECLASS);
		this.resourceClass = resourceClass;
		if (Logger.isTraceEnabled (Logger.EXIT))
			Logger.traceExit (CLASSNAME, METHOD_SETRESOURCECLASS, resourceClass);
	}

	/**
	 * Returns the string representation
	 */
	public String toString () {
		String result = "";
		// The parent's text comes first, then the rule, the resources and the resource class, each
		// after its own label.
		result += super.toString();
		result += STRING_RULE + ruleInfo + STRING_RESOURCES + resourceInfo + STRING_RESOURCECLASS + resourceClass;
		return result;
	}
}
