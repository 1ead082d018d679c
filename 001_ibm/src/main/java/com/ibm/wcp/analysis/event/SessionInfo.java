/*
 * Keeps per-session feedback state as attributes of the session reached through the
 * LogRequestObjectInterface given to the constructor: a rule mapping, counters of action and
 * category names, and one Category and one Action bean. Nothing is cached in the object itself.
 * Every getter reads the attribute afresh, and every updater reads the current value, creates it
 * if absent, changes it and writes it back with setSessionAttribute. The counter maps hold Integer
 * values keyed by name, so an add call followed by a count call with the same name sees the new
 * total. Each method traces entry and exit through Logger when the matching trace level is on.
 */
package com.ibm.wcp.analysis.event;

import com.ibm.wcm.utils.Logger;
import com.ibm.wcp.analysis.beans.Action;
import com.ibm.wcp.analysis.beans.Category;

import java.util.HashMap;

public class SessionInfo 
{
    /**
     * Gives every method its session access; the constructor stores it without a null check, so a
     * null here fails at the first session read or write.
     */
    private LogRequestObjectInterface requestInfo;
    
    /**
     * Set once, by the first constructor call, from getClass(). If the first instance is a
     * subclass, its name labels the trace output of every later instance.
     */
    private static String CLASSNAME = null;
    
	private static final String METHOD_CTOR                   = "SessionInfo";
	private static final String METHOD_GETRULEINFO            = "getRuleInfo";
	private static final String METHOD_SETRULEINFO            = "setRuleInfo";
	private static final String METHOD_GETACTIONS             = "getActionNames";
	private static final String METHOD_GETACTIONCOUNT         = "getActionCount";
	private static final String METHOD_ADDACTION              = "addAction";
	private static final String METHOD_GETCATEGORIES          = "getCategoryNames";
	private static final String METHOD_GETCATEGORYCOUNT       = "getCategoryCount";
	private static final String METHOD_ADDCATEGORIES          = "addCategories";
    private static final String METHOD_SETCATEGORYBEAN        = "setCategoryBean";
    private static final String METHOD_GETCATEGORYBEAN        = "getCategoryBean";
    private static final String METHOD_SETACTIONBEAN          = "setActionBean";
    private static final String METHOD_GETACTIONBEAN          = "getActionBean";
    
	private static final String STRING_DELIM                  = "%";
    
	private static final String COPYRIGHT =	"Licensed Materials - Property of Example Corp\n" +
                                            "\n" +
                                            "5724-B88\n" +
                                            "\n" +
                                            "\u00a9 Copyright Example Corp.  2001, 2002";


	public SessionInfo(LogRequestObjectInterface requestInfo)
	{
        // Assign the Classname
        if(CLASSNAME == null) CLASSNAME = this.getClass().getName();
        
        if(Logger.isTraceEnabled(Logger.ENTRY)) Logger.traceEntry(CLASSNAME,METHOD_CTOR);
        
		this.requestInfo = requestInfo;

		if(Logger.isTraceEnabled(Logger.EXIT)) Logger.traceExit(CLASSNAME,METHOD_CTOR);
	}
    
	/**
	 * Returns null both when no RuleMapping is in the session and when the mapping has nothing for
	 * resInfo.
	 */
	protected RuleInfo[] getRuleInfo(ResourceInfo resInfo)
	{

		if(Logger.isTraceEnabled(Logger.ENTRY)) Logger.traceEntry(CLASSNAME, METHOD_GETRULEINFO, resInfo);

		RuleInfo[] ruleInfo = null;

		RuleMapping ruleMapping = (RuleMapping)requestInfo.getSessionAttribute("wcp.feedback.ruleinfo");

		if (ruleMapping != null)
			ruleInfo = ruleMapping.getRuleForResource(resInfo);

		if(Logger.isTraceEnabled(Logger.EXIT)) Logger.traceExit(CLASSNAME, METHOD_GETRULEINFO, ruleInfo);

		return ruleInfo;
	}


	/**
	 * Creates the RuleMapping on first use. Writing it back after the update makes sure a mapping
	 * created here becomes the session attribute.
	 */
	protected void setRuleInfo(ResourceInfo[] resInfo, RuleInfo ruleInfo)
	{

		if(Logger.isTraceEnabled(Logger.ENTRY)) Logger.traceEntry(CLASSNAME, METHOD_SETRULEINFO, new Object[] { resInfo, ruleInfo });

		RuleMapping ruleMapping = (RuleMapping)requestInfo.getSessionAttribute("wcp.feedback.ruleinfo");

		if (ruleMapping == null)
			ruleMapping = new RuleMapping();

		ruleMapping.setRuleForResource(resInfo, ruleInfo);

		requestInfo.setSessionAttribute("wcp.feedback.ruleinfo", ruleMapping);

		if(Logger.isTraceEnabled(Logger.EXIT)) Logger.traceExit(CLASSNAME, METHOD_SETRULEINFO);

	}


	public String[] getActionNames()
	{

		if(Logger.isTraceEnabled(Logger.ENTRY)) Logger.traceEntry(CLASSNAME, METHOD_GETACTIONS);

		// Starts as an empty array so that callers get a zero-length result, not null, when no
		// action has been counted; getCategoryNames differs and returns null in that case.
		String[] actionNames = new String[0];

		HashMap actionInfo = (HashMap)requestInfo.getSessionAttribute("wcp.feedback.actions");

		if (actionInfo != null)
		{
			// The empty array only fixes the element type; toArray allocates a new array sized to
			// the number of keys.
			actionNames = (String[]) actionInfo.keySet().toArray(actionNames);
		}

		if(Logger.isTraceEnabled(Logger.EXIT)) Logger.traceExit(CLASSNAME, METHOD_GETACTIONS, actionNames);

		return actionNames;
	}


	public int getActionCount(String actionName)
	{

		if(Logger.isTraceEnabled(Logger.ENTRY)) Logger.traceEntry(CLASSNAME, METHOD_GETACTIONCOUNT, actionName);

		Integer cntr = null;

		HashMap actionInfo = (HashMap)requestInfo.getSessionAttribute("wcp.feedback.actions");

		if (actionInfo != null)
			cntr = (Integer)actionInfo.get(actionName);

		// A name never added, or a session with no action map at all, counts as 0.
		if (cntr == null)
			cntr = new Integer(0);

		if(Logger.isTraceEnabled(Logger.EXIT)) Logger.traceExit(CLASSNAME, METHOD_GETACTIONCOUNT,cntr);

		return cntr.intValue();

	}


	/**
	 * Example: two calls with "buy" on a fresh session first create the map holding buy=1, then
	 * read 1 and store 2, so getActionCount("buy") returns 2.
	 */
	public void addAction(String actionName)
	{

		if(Logger.isTraceEnabled(Logger.ENTRY)) Logger.traceEntry(CLASSNAME, METHOD_ADDACTION, actionName);

		Integer cntr = null;

		HashMap actionInfo = (HashMap)requestInfo.getSessionAttribute("wcp.feedback.actions");

		if (actionInfo == null)
			actionInfo = new HashMap();
		else
			cntr = (Integer)actionInfo.get(actionName);

		if (cntr == null)
			cntr = new Integer(1);
		else
			cntr = new Integer((cntr.intValue() + 1));

		actionInfo.put(actionName, cntr);

		requestInfo.setSessionAttribute("wcp.feedback.actions", actionInfo);

		if(Logger.isTraceEnabled(Logger.EXIT)) Logger.traceExit(CLASSNAME, METHOD_ADDACTION);

	}


	public String[] getCategoryNames()
	{

		if(Logger.isTraceEnabled(Logger.ENTRY)) Logger.traceEntry(CLASSNAME, METHOD_GETCATEGORIES);

		// Stays null when no category has been counted, unlike getActionNames.
		String[] categoryNames = null;

		HashMap categoryInfo = (HashMap)requestInfo.getSessionAttribute("wcp.feedback.category");

		if (categoryInfo != null)
		{
			categoryNames = (String[]) categoryInfo.keySet().toArray(new String[0]);
		}

		if(Logger.isTraceEnabled(Logger.EXIT)) Logger.traceExit(CLASSNAME, METHOD_GETCATEGORIES,categoryNames);

		return categoryNames;
	}


	public int getCategoryCount(String categoryName)
	{

		if(Logger.isTraceEnabled(Logger.ENTRY)) Logger.traceEntry(CLASSNAME, METHOD_GETCATEGORYCOUNT, categoryName);

		Integer cntr = null;

		HashMap categoryInfo = (HashMap)requestInfo.getSessionAttribute("wcp.feedback.category");

		if (categoryInfo != null)
			cntr = (Integer)categoryInfo.get(categoryName);

		if (cntr == null)
			cntr = new Integer(0);

		if(Logger.isTraceEnabled(Logger.EXIT)) Logger.traceExit(CLASSNAME, METHOD_GETCATEGORYCOUNT,cntr);

		return cntr.intValue();

	}


	/**
	 * Each non-null name adds one to its count, so a name repeated in the array is counted once
	 * per occurrence. A null array throws NullPointerException at the length check before anything
	 * is stored.
	 */
	public void addCategories(String[] categoryNames)
	{

		if(Logger.isTraceEnabled(Logger.ENTRY)) Logger.traceEntry(CLASSNAME, METHOD_ADDCATEGORIES, categoryNames);

		HashMap categoryInfo = (HashMap)requestInfo.getSessionAttribute("wcp.feedback.category");

		if (categoryInfo == null)
			categoryInfo = new HashMap();

		for (int loop = 0; loop < categoryNames.length ; loop++)
		{
			// Null entries are skipped, so {"a", null, "a"} leaves a=2 and adds no null key.
			if (categoryNames[loop] != null)
			{
				Integer cntr = (Integer)categoryInfo.get(categoryNames[loop]);

				if (cntr == null)
					cntr = new Integer(1);
				else
					cntr = new Integer((cntr.intValue() + 1));

				categoryInfo.put(categoryNames[loop], cntr);
			}
		}

		// The map is written back once after the loop even for an empty array, so an empty array
		// still creates an empty map attribute on a fresh session.
		requestInfo.setSessionAttribute("wcp.feedback.category", categoryInfo);

		if(Logger.isTraceEnabled(Logger.EXIT)) Logger.traceExit(CLASSNAME, METHOD_ADDCATEGORIES);

	}
    
    /**
     * Stores the Category Bean in the session.  
     * 
     * @param categoryBean
     */
    public void setCategoryBean(Category categoryBean)
    {
        if(Logger.isTraceEnabled(Logger.ENTRY)) Logger.traceEntry(CLASSNAME, METHOD_SETCATEGORYBEAN, categoryBean);
        
        // Replaces any earlier bean stored under "categoryBean"; getCategoryBean returns whatever
        // was stored last, or null.
        this.requestInfo.setSessionAttribute("categoryBean", categoryBean);
        
        if(Logger.isTraceEnabled(Logger.EXIT)) Logger.traceExit(CLASSNAME, METHOD_SETCATEGORYBEAN);
        
    }
    
    
    /**
     * Reads the Category Bean from the session.
     *       
     * @return Category
     */
    public Category getCategoryBean()
    {
        Category categoryBean = null;
        
        if(Logger.isTraceEnabled(Logger.ENTRY)) Logger.traceEntry(CLASSNAME, METHOD_GETCATEGORYBEAN);
        
        categoryBean = (Category)this.requestInfo.getSessionAttribute("categoryBean");
        
        if(Logger.isTraceEnabled(Logger.EXIT)) Logger.traceExit(CLASSNAME, METHOD_GETCATEGORYBEAN,categoryBean);
        
        return categoryBean;
    }
    
    /**
     * Stores the Action Bean in the session.
     * 
     * @param actionBean
     */
    public void setActionBean(Action actionBean)
    {
        if(Logger.isTraceEnabled(Logger.ENTRY)) Logger.traceEntry(CLASSNAME,METHOD_SETACTIONBEAN, actionBean);
        
        this.requestInfo.setSessionAttribute("actionBean", actionBean);
        
        if(Logger.isTraceEnabled(Logger.EXIT)) Logger.traceExit(CLASSNAME, METHOD_SETACTIONBEAN);
        
    }   
    
    /**
     * Reads the Action Bean from the session.
     * 
     * @return Action
     */
    public Action getActionBean()
    {
        Action actionBean = null;
        
        if(Logger.isTraceEnabled(Logger.ENTRY)) Logger.traceEntry(CLASSNAME, METHOD_GETACTIONBEAN);
        
        // Throws ClassCastException if something other than an Action is stored under
        // "actionBean".
        actionBean = (Action)this.requestInfo.getSessionAttribute("actionBean");
        
        if(Logger.isTraceEnabled(Logger.EXIT)) Logger.traceExit(CLASSNAME, METHOD_GETACTIONBEAN,actionBean);
    
        return actionBean;
    }    
     
}
