package com.ibm.websphere.personalization.util;

import com.ibm.wcm.utils.Logger;
import com.ibm.wcp.analysis.event.LogManager;
import com.ibm.wcp.analysis.event.PageViewEvent;
import com.ibm.websphere.personalization.HttpServletRequestObjectWrapper;
import com.ibm.websphere.personalization.PznRequestObjectInterface;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.RuleTrigger;
import com.ibm.websphere.personalization.context.PersonalizationContext;

import javax.servlet.http.HttpServletRequest;

/**
 * This class collects client side transactions or events.  The primary purpose of this
 * class is to facilitate client or proxy side transactions.
 */
public class ClickThru {

	// --------------------------------------------------------------------------------
	// Constants ---
	// --------------------------------------------------------------------------------
	private static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724S31, " + //$NON-NLS-1$
			"© Copyright IBM Corp. 2007 - All Rights reserved. US Government Users Restricted " + //$NON-NLS-1$
			"Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract " + //$NON-NLS-1$
			"with IBM Corp."; //$NON-NLS-1$

	// --------------------------------------------------------------------------------
	// Members ---
	// --------------------------------------------------------------------------------

	private HttpServletRequest req = null;

	/**
	 * This stays null until setContext or a setRequest call. While it is null, every log method
	 * returns without firing an event.
	 */
	protected RequestContext pznCtxt = null;

	// Class Name - used in diagnostics, log and trace
	private static String CLASSNAME = null;

	// Method Name - used in diagnostics, log and trace
	private static final String METHOD_CTOR			= "ClickThru"; //$NON-NLS-1$
	private static final String METHOD_LOG 			= "log"; //$NON-NLS-1$
	private static final String METHOD_SETCONTEXT	= "setContext"; //$NON-NLS-1$
	private static final String METHOD_SETREQUEST	= "setRequest"; //$NON-NLS-1$

	// --------------------------------------------------------------------------------
	// Methods ---
	// --------------------------------------------------------------------------------

	/**
	 * This constructor handles initialization for a ClickThru object.
	 */
	public ClickThru() {

		// Initialize/validate class name
		if (CLASSNAME == null) {
			// The name comes from the runtime class of the first instance built, and every later
			// instance shares it.
			CLASSNAME = this.getClass().getName();
		}

		if (Logger.isTraceEnabled(Logger.ENTRYEXIT)) {
			Logger.traceEntry(CLASSNAME, METHOD_CTOR);
			Logger.traceExit(CLASSNAME, METHOD_CTOR);
		}
	}

	/**
	 Logs a client side transaction.
	<br><br>
	A request to log a click-thru as a page view event.

	@param myCS  Rule that caused the displayed content scenario object.
	@param item  Item that was chosen from this content scenario object.
	@param slot  Slot containing this item.
	 */
	public void log(RuleTrigger myCS, String item, int slot) throws Exception {

		// Entry Trace
		if (Logger.isTraceEnabled(Logger.ENTRY)) {
			// slot is turned into a String so it can sit in the Object[] of traced arguments.
			Logger.traceEntry(CLASSNAME, METHOD_LOG, new Object[] {myCS,  item, (new Integer(slot)).toString()});
		}

		/*
		 * Don't log in PreView mode.
		 */
		if(pznCtxt != null && !pznCtxt.isPreviewMode()){
			// Log page visit
			PageViewEvent pv =  new PageViewEvent( req );
			// The event is built from req only. myCS, item and slot are traced but not passed to
			// the event.
			LogManager.getInstance().processEvent(pv);
		}

		// Exit Trace
		if (Logger.isTraceEnabled(Logger.EXIT)) {
			Logger.traceExit(CLASSNAME, METHOD_LOG);
		}
	}

	/**
	 * This method logs a client side transaction using a rule name.
	 *
	 * @param campaignName Campaign name - not used.
	 * @param ruleName Rule name that caused the displayed content; only traced.
	 *
	 * @param item  Item that was chosen from this content scenario object.
	 * @param slot  Slot containing this item.
	 * @throws Exception Dependent on caller.
	 */
	public void log(String campaignName, String ruleName, String item, int slot)  throws Exception {

		// Entry Trace
		if (Logger.isTraceEnabled(Logger.ENTRY)) {
			Logger.traceEntry(CLASSNAME, METHOD_LOG, new Object[] {campaignName, ruleName, item, (new Integer(slot)).toString()});
		}

		/*
		 * Don't log in PreView mode.
		 */
		if(pznCtxt != null && !pznCtxt.isPreviewMode()){

			// Log page visit
			PageViewEvent pv =  new PageViewEvent(req );
			// campaignName, ruleName, item and slot are only traced. The event is the same page
			// view the other log methods send.
			LogManager.getInstance().processEvent(pv);
		}

		// Exit Trace
		if (Logger.isTraceEnabled(Logger.EXIT)) {
			Logger.traceExit(CLASSNAME, METHOD_LOG);
		}
	}

	/**
	 * Logs a client side transaction using an item name.
	 *
	 * @param item Item that was chosen from this content scenario object.
	 * @param slot Slot containing this item.
	 * @throws Exception Dependent on caller.
	*/
	public void log(String item, int slot) throws Exception {

		// Entry Trace
		if (Logger.isTraceEnabled(Logger.ENTRY)) {
			Logger.traceEntry(CLASSNAME, METHOD_LOG, new Object[] {item, (new Integer(slot)).toString()});
		}

		/*
		 * Don't log in PreView mode.
		 */
		if(pznCtxt != null && !pznCtxt.isPreviewMode()){

			// Log page visit
			PageViewEvent pv =  new PageViewEvent( req );
			// item and slot reach only the trace. As in the other overloads, the event is a page
			// view built from req.
			LogManager.getInstance().processEvent(pv);
		}

		// Exit Trace
		if (Logger.isTraceEnabled(Logger.EXIT)) {
			Logger.traceExit(CLASSNAME, METHOD_LOG);
		}
	}


	/**
     Internal Use Only: The <code>setContext</code> method sets this object's request context
			directly, unless one is already set.
     *
     * @param context Request Context.
     */
    protected void setContext(RequestContext context) {

    	// Entry Trace
        if (Logger.isTraceEnabled(Logger.ENTRY)) {
    		Logger.traceEntry(CLASSNAME, METHOD_SETCONTEXT, context);
        }

    	// The first context set wins, and later calls return here without the exit trace.
    	if ( pznCtxt != null)
    		return;

		this.pznCtxt = context;

    	// Exit Trace
        if (Logger.isTraceEnabled(Logger.EXIT)) {
    		Logger.traceExit(CLASSNAME, METHOD_SETCONTEXT);
        }
    }

    /**
     Internal Use Only: The <code>setRequest</code> method sets this object's request context
			based on rules context.
     *
     * @param roi Rules context.
     */
    public void setRequest(PznRequestObjectInterface roi) {

    	// Entry Trace
        if (Logger.isTraceEnabled(Logger.ENTRY)) {
    		Logger.traceEntry(CLASSNAME, METHOD_SETREQUEST, roi);
        }

		/*
		 * Set the pznCtxt field.
		 */
    	if ( pznCtxt != null)
    		return;

    	// The context is looked up for this roi and this object, but only when none is set yet.
    	this.setContext(PersonalizationContext.getRequestContext(roi, this));

    	// Exit Trace
        if (Logger.isTraceEnabled(Logger.EXIT)) {
    		Logger.traceExit(CLASSNAME, METHOD_SETREQUEST);
        }
    }


    /**
     Internal Use Only: The <code>setRequest</code> method sets this object's request
     			object directly.
     *
     * @param sr Servlet request.
     */
    public void setRequest(HttpServletRequest sr) {

    	// Entry Trace
        if (Logger.isTraceEnabled(Logger.ENTRY)) {
    		Logger.traceEntry(CLASSNAME, METHOD_SETREQUEST, sr);
        }

		// req is replaced on every call, before the guard. The page view events then use the
		// latest request, even when pznCtxt came from an earlier one.
		this.req = sr;

		/*
		 * Set the pznCtxt field.
		 */
    	if ( pznCtxt != null)
			return;

		// The servlet request is wrapped so the context lookup takes the same path as
		// setRequest(PznRequestObjectInterface).
		PznRequestObjectInterface roi = new HttpServletRequestObjectWrapper(sr);
    	this.setContext(PersonalizationContext.getRequestContext(roi, this));

    	// Exit Trace
        if (Logger.isTraceEnabled(Logger.EXIT)) {
    		Logger.traceExit(CLASSNAME, METHOD_SETREQUEST);
        }
    }
}
