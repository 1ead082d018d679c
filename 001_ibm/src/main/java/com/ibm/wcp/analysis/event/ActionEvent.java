package com.ibm.wcp.analysis.event;

import com.ibm.wcm.utils.Logger;

import java.io.Serializable;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * Encapsulates the information for a particular visitor action event on the server:
 * the resource it was attached to, the action name and data, and the rules
 * which triggered the action.
 */
public class ActionEvent
  extends LogEvent 
  implements Serializable {

  /** This indicates which resource the event was attached to (collection or resourceId) */
  private ResourceInfo resourceInfo;

  /** The name of the action that was executed */
  private String actionName;
  
  /** Additional data required to execute the action */  
  private Hashtable actionData;

  /** Information on the rule which triggered the action */
  private RuleInfo[] ruleInfo;
  
  /** Fully qualified class name - for trace */
  private static transient String CLASSNAME = null;  

  /** Method names - for trace */  
  private static final String METHOD_CTOR = "ActionEvent";  
  private static final String METHOD_GETRESOURCEINFO = "getResourceInfo";  
  private static final String METHOD_SETRESOURCEINFO = "setResourceInfo";
  private static final String METHOD_GETACTIONNAME = "getActionName";  
  private static final String METHOD_SETACTIONNAME = "setActionName";    
  private static final String METHOD_GETRULEINFO = "getRuleInfo";  
  private static final String METHOD_SETRULEINFO = "setRuleInfo";    
  private static final String METHOD_GETACTIONDATA = "getActionData";
  private static final String METHOD_SETACTIONDATA = "setActionData";

  /** String constants - for trace */  
  private static final String STRING_RESOURCEINFO = "; Resource info = ";
  private static final String STRING_ACTION = "; Action name = ";
  private static final String STRING_ACTIONDATA = "; Action data = ";
  private static final String STRING_RULEINFO = "; Rule = ";
  private static final String STRING_DELIM = "; ";
  
  static final private String COPYRIGHT =
	  "Licensed Materials - Property of IBM\n\n" +
	  "5724-B88\n\n" +
	  "\u00a9 Copyright IBM Corp.  2001, 2002";
      
    /**
    * ActionEvent - Constructor with essential data fields
    * @param request      - the request
    * @param resourceInfo - the resource information
    * @param actionName   - the action
    * @param actionData   - the action data
    */
    public ActionEvent(HttpServletRequest request,
		       ResourceInfo resourceInfo, String actionName, Hashtable actionData) {
        // Java requires the LogEvent constructor to run first, so this class's fields are still
        // unset while LogEvent is being constructed.
        super(request);
      
      // CLASSNAME is static and is set once, by the first instance built. It comes from
      // getClass(), so it holds the runtime class name of that first instance.
      if (CLASSNAME == null)
          CLASSNAME = this.getClass().getName();
      // The guard avoids building the argument array when entry trace is off.
      if (Logger.isTraceEnabled(Logger.ENTRY))
          Logger.traceEntry(CLASSNAME, METHOD_CTOR,
                            new Object[]{request, resourceInfo, actionName});
	  // resourceInfo must not be null, because the rule lookup below calls it directly and would
	  // throw NullPointerException. actionData is kept by reference, so later changes by the
	  // caller show up in this event and in any ActionRecord built from it.
	  this.resourceInfo = resourceInfo;
	  this.actionName = actionName;
	  this.actionData = actionData;
      // getRuleInfo
      if ((resourceInfo.getCollectionName() == null) &&
          (resourceInfo.getResourceId() == null))
      {
          // no information with which to query rules
          this.ruleInfo = null;
      }
      else
      {
          // query the rules for this resource through a wrapper around the request
          LogRequestObjectWrapper wrapper = new LogRequestObjectWrapper(request);
          SessionInfo info = new SessionInfo(wrapper);
          // Rules are looked up only here. A later setResourceInfo does not repeat the lookup, so
          // the rules keep describing the original resource unless setRuleInfo is also called.
          this.ruleInfo = info.getRuleInfo(resourceInfo);
      }
      
      if (Logger.isTraceEnabled(Logger.EXIT))
          Logger.traceExit(CLASSNAME, METHOD_CTOR);
    }
    
    /**
    * ActionEvent - Return the resource information for this action
    * @return ResourceInfo - the repository information
    */
    public ResourceInfo getResourceInfo() {
      // A getter has no work between entry and exit, so both are traced together under one
      // ENTRYEXIT check.
      if (Logger.isTraceEnabled(Logger.ENTRYEXIT)) {
          Logger.traceEntry(CLASSNAME, METHOD_GETRESOURCEINFO);
          Logger.traceExit(CLASSNAME, METHOD_GETRESOURCEINFO, this.resourceInfo);
      }	
	  return this.resourceInfo;
    }

    /**
    * ActionEvent - Set the resource information for this action
    * @param resourceInfo - the repository information
    */
    public void setResourceInfo(ResourceInfo resourceInfo) {
      if (Logger.isTraceEnabled(Logger.ENTRY))
          Logger.traceEntry(CLASSNAME, METHOD_SETRESOURCEINFO);
	  this.resourceInfo = resourceInfo;
      if (Logger.isTraceEnabled(Logger.EXIT))
          Logger.traceExit(CLASSNAME, METHOD_SETRESOURCEINFO, resourceInfo);
    }	

    /**
    * ActionEvent - Return the action name associated with this event
    * @return String - the action name
    */
    public String getActionName() {
        if (Logger.isTraceEnabled(Logger.ENTRYEXIT)) {
            Logger.traceEntry(CLASSNAME, METHOD_GETACTIONNAME);
            Logger.traceExit(CLASSNAME, METHOD_GETACTIONNAME, actionName);
        }
	    return actionName;
    }

    /**
    * ActionEvent - Set the action name associated with this event
    * @param actionName - the action name
    */
    public void setActionName(String actionName) {
        if (Logger.isTraceEnabled(Logger.ENTRY))
            Logger.traceEntry(CLASSNAME, METHOD_SETACTIONNAME);
	    this.actionName = actionName;        
        if (Logger.isTraceEnabled(Logger.EXIT))
            Logger.traceExit(CLASSNAME, METHOD_SETACTIONNAME, actionName);
    }	
 
    /**
    * ActionEvent - Return the rule information for this event
    * @return RuleInfo[] - the rule information
    */
    public RuleInfo[] getRuleInfo() {
      if (Logger.isTraceEnabled(Logger.ENTRYEXIT)) {
          Logger.traceEntry(CLASSNAME, METHOD_GETRULEINFO);
          Logger.traceExit(CLASSNAME, METHOD_GETRULEINFO, this.ruleInfo);
      }		
      return this.ruleInfo;
    }

    /**
    * ActionEvent - Set the rule information for this event
    * @param ruleInfo - the rule info
    */
    public void setRuleInfo(RuleInfo[] ruleInfo) {
        if (Logger.isTraceEnabled(Logger.ENTRY))
            Logger.traceEntry(CLASSNAME, METHOD_SETRULEINFO);
	    this.ruleInfo = ruleInfo;
        if (Logger.isTraceEnabled(Logger.EXIT))
            Logger.traceExit(CLASSNAME, METHOD_SETRULEINFO, ruleInfo);
    }	

    /**
    * ActionEvent - Return the action data associated with this event
    * @return Hashtable - the action data
    */
    public Hashtable getActionData() {
          if (Logger.isTraceEnabled(Logger.ENTRYEXIT)) {
              Logger.traceEntry(CLASSNAME, METHOD_GETACTIONDATA);
              Logger.traceExit(CLASSNAME, METHOD_GETACTIONDATA, actionData);
          }
	      return actionData;
    }

    /**
    * ActionEvent - Set the action data associated with this event
    * @param actionData - the action data
    */
    public void setActionData(Hashtable actionData) {
          if (Logger.isTraceEnabled(Logger.ENTRY))
              Logger.traceEntry(CLASSNAME, METHOD_SETACTIONDATA);
	      this.actionData = actionData;        
          if (Logger.isTraceEnabled(Logger.EXIT))
              Logger.traceExit(CLASSNAME, METHOD_SETACTIONDATA, actionData);
    }	    
    
    /**
    * ActionEvent - Return String model of this instance
    * @return String 
    */
    public String toString() {
      // With ruleInfo null, the string ends right after the rule label.
      String ret = super.toString() + STRING_RESOURCEINFO + this.resourceInfo + STRING_ACTION + this.actionName + STRING_ACTIONDATA + this.actionData + STRING_RULEINFO;
      if (this.ruleInfo != null)
      {
          for (int i = 0; i < ruleInfo.length; i++)
          {
              // Null entries are skipped. Each printed rule is followed by "; ", so two rules r1
              // and r2 give "r1; r2; ".
              if (ruleInfo[i] != null)
              {
                  ret = ret + ruleInfo[i] + STRING_DELIM;
              }
          }
      }    
      return ret;
    }

}
