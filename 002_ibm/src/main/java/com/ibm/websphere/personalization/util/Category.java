package com.ibm.websphere.personalization.util;

import com.ibm.wcm.utils.Logger;
import com.ibm.wcp.analysis.event.CategoryEvent;
import com.ibm.wcp.analysis.event.LogManager;
import com.ibm.wcp.analysis.event.LogRequestObjectInterface;
import com.ibm.wcp.analysis.event.LogRequestObjectWrapper;
import com.ibm.wcp.analysis.event.SessionInfo;
import com.ibm.websphere.personalization.HttpServletRequestObjectWrapper;
import com.ibm.websphere.personalization.PznRequestObjectInterface;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.context.PersonalizationContext;

import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 Internal Use Only: Provides support for access of the category structure.
 */

public class Category {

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
	
	protected RequestContext pznCtxt = null;

	// Category delimiter
	private static final String DELIMITER = "/";

	// Class Name - used in diagnostics, log and trace
	private static String CLASSNAME = null;

	// Method Name - used in diagnostics, log and trace
	private static final String METHOD_CTOR 		= "Category"; //$NON-NLS-1$
	private static final String METHOD_GETCOUNT 	= "getCategoryCount"; //$NON-NLS-1$
	private static final String METHOD_LOG 			= "log"; //$NON-NLS-1$
	private static final String METHOD_SETLIST		= "setCategoryList"; //$NON-NLS-1$
	private static final String METHOD_GETLIST		= "getCategoryList"; //$NON-NLS-1$
	private static final String METHOD_UPDATECOUNTS	= "updateCounts"; //$NON-NLS-1$
	private static final String METHOD_SETCONTEXT	= "setContext"; //$NON-NLS-1$
	private static final String METHOD_SETREQUEST	= "setRequest"; //$NON-NLS-1$
	private static final String METHOD_GETCATEGORIES = "getCategories"; //$NON-NLS-1$

	// --------------------------------------------------------------------------------
	// Methods ---
	// --------------------------------------------------------------------------------

	/**
     * This constructor handles initialization for a Category object.
     */
    public Category() {

    	// Initialize/validate class name
    	if (CLASSNAME == null) {
    		// The name comes from the runtime class of the first instance built. Every later
    		// instance then shares it, subclasses included.
    		CLASSNAME = this.getClass().getName();
    	}

		// One ENTRYEXIT check covers both trace lines, since the constructor has no work between
		// them.
		if (Logger.isTraceEnabled(Logger.ENTRYEXIT)) {    	
	    	Logger.traceEntry(CLASSNAME, METHOD_CTOR);
			Logger.traceExit(CLASSNAME, METHOD_CTOR);
		}
    }

	/**
     Internal Use Only: The <code>getCategoryCount</code> method retrieves the count for the specified category.
<br><br>
The <code>getCategoryCount</code> method returns the transaction count for a specified category during
the user's current session.

@param categoryName The category to be retrieved.
@return The count for the specified category.
     */

    public int getCategoryCount(String categoryName) {

        // Entry Trace
        if (Logger.isTraceEnabled(Logger.ENTRY)) {
        	Logger.traceEntry(CLASSNAME, METHOD_GETCOUNT, categoryName);
        }

        int count = 0;

    	// Get the count from the session information
    	SessionInfo session = new SessionInfo(new LogRequestObjectWrapper(this.req));
    	// The count is read through req, not pznCtxt. Only setRequest(HttpServletRequest) sets
    	// req, so setRequest(PznRequestObjectInterface) alone does not prepare this call.
    	count = session.getCategoryCount(categoryName);

        // Exit Trace
        if (Logger.isTraceEnabled(Logger.EXIT)) {
            Logger.traceExit(CLASSNAME, METHOD_GETCOUNT, new Integer(count));
        }

		return count;
    }

    /**
     Internal Use Only: The <code>getCategoryList</code> method retrieves the current list of categories from the session.
<br><br>
The <code>getCategoryList</code> method allows to access the categories
and counts for the current Java&#174; Server Session.

@return Current list of categories.
     */
    protected Hashtable getCategoryList() {

        // Entry Trace
        if (Logger.isTraceEnabled(Logger.ENTRY)) {
        	Logger.traceEntry(CLASSNAME, METHOD_GETLIST);
        }

        // This uses the same session key as setCategoryList. pznCtxt must be set through
        // setContext or setRequest before this call.
        Hashtable categories = (Hashtable) pznCtxt.getSessionAttribute("wcp.feedback.category"); //$NON-NLS-1$

        // Exit Trace
        if (Logger.isTraceEnabled(Logger.EXIT)) {
            Logger.traceExit(CLASSNAME, METHOD_GETLIST, categories);
        }

        return categories;
    }

    /**
     Internal Use Only: The <code>log</code> method increments the count for the specified category.
<br><br>
The <code>log</code> method stores the transaction count for a specified category during
the user's current session and, outside preview mode, fires a category event.

@param categoryName The "/" delimited transaction to be logged. Each leading part
			is counted, so a category of A/B/C logs counts for A, A/B and A/B/C.
     */
    public void log(String categoryName) {

        // Entry Trace
        if (Logger.isTraceEnabled(Logger.ENTRY)) {
        	Logger.traceEntry(CLASSNAME, METHOD_LOG, categoryName);
        }

        String[] categories = getCategories(categoryName);

    	/*
    	 * Update the count for each category component.
    	 */
    	// Wrap the http servlet request object in a request context object. 
		LogRequestObjectInterface reqObjWrapper = new LogRequestObjectWrapper(this.req);

    	SessionInfo session = new SessionInfo(reqObjWrapper);
    	// Session counts are updated for every prefix level, even in preview mode. Only the event
    	// below depends on the mode.
    	session.addCategories(categories);

    	// Preview mode comes from a context looked up for req, not from pznCtxt, so this check
    	// does not depend on setContext.
    	RequestContext reqCtxt = PersonalizationContext.getRequestContext(reqObjWrapper);

    	if(!reqCtxt.isPreviewMode()){
    		LogManager.getInstance().processEvent(new CategoryEvent(this.req, categories));
    	}

        // Exit Trace
        if (Logger.isTraceEnabled(Logger.EXIT)) {
            Logger.traceExit(CLASSNAME, METHOD_LOG);
        }
    }

    /**
     Internal Use Only: The <code>setCategoryList</code> method sets the category list directly.
<br><br>
The <code>setCategoryList</code> method allows to store the categories
and counts for the current Java&#174; Server Session.

@param categories Desired category list.
     */
    protected void setCategoryList(Hashtable categories) {

        // Entry Trace
        if (Logger.isTraceEnabled(Logger.ENTRY)) {
        	Logger.traceEntry(CLASSNAME, METHOD_SETLIST, categories);
        }

        // This replaces the whole category table under the key that getCategoryList reads.
        pznCtxt.setSessionAttribute("wcp.feedback.category", categories); //$NON-NLS-1$

        // Exit Trace
        if (Logger.isTraceEnabled(Logger.EXIT)) {
            Logger.traceExit(CLASSNAME, METHOD_SETLIST);
        }
    }

    /**
     Internal Use Only: The <code>updateCounts</code> method updates the category structure
            with the supplied categories.
     *
     * @param categoryName The "/" delimited category to be added to category
     * 			structure.
     */
    protected void updateCounts(String categoryName) {

        // Entry Trace
        if (Logger.isTraceEnabled(Logger.ENTRY)) {
        	Logger.traceEntry(CLASSNAME, METHOD_UPDATECOUNTS, categoryName);
        }

        String[] categories = getCategories(categoryName);

    	/*
    	 * Update the count for each category component.
    	 */
    	// Wrap the http servlet request object in a request context object. 
		LogRequestObjectInterface reqObjWrapper = new LogRequestObjectWrapper(this.req);

    	SessionInfo session = new SessionInfo(reqObjWrapper);
    	// This matches log in updating the counts, but it never fires a CategoryEvent.
    	session.addCategories(categories);

        // Exit Trace
        if (Logger.isTraceEnabled(Logger.EXIT)) {
            Logger.traceExit(CLASSNAME, METHOD_UPDATECOUNTS);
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

    	// The first context set wins, and later ones are ignored. This early return also skips the
    	// exit trace.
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
     Internal Use Only: The <code>setRequest</code> method sets this object's request object
			directly.
     *
     * @param sr Servlet request.
     */
    public void setRequest(HttpServletRequest sr) {

    	// Entry Trace
        if (Logger.isTraceEnabled(Logger.ENTRY)) {
    		Logger.traceEntry(CLASSNAME, METHOD_SETREQUEST, sr);
        }

		// req is replaced on every call, before the guard below. A context set by an earlier call
		// is kept, so req and pznCtxt can come from different requests.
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

    /**
     * Internal Use Only: Parses the supplied "/" delimited category into its
	 * 			hierarchical entries (A/B/C gives A, A/B and A/B/C).
     *
     * @param strCategory The "/" delimited category.
     *
     * @return The categories in a String[] in the correct order.
     */
    private String[] getCategories(String strCategory) {

    	// Entry Trace
        if (Logger.isTraceEnabled(Logger.ENTRY)) {
        	Logger.traceEntry(CLASSNAME, METHOD_GETCATEGORIES, strCategory);
        }

		// Get each token from the supplied category; use "/" as the delimiter
		StringTokenizer tokenList = new StringTokenizer(strCategory, DELIMITER);

		// countTokens sizes the array. The loop then calls nextToken exactly that many times, so
		// it never runs out of tokens. An empty string or one made only of "/" gives an empty
		// array. A null category throws a NullPointerException from StringTokenizer.
		String[] categories = new String[tokenList.countTokens()];

		// Each token is appended to its own slot and every later slot. For "A/B/C": pass 0 gives
		// [A, A, A], pass 1 gives [A, A/B, A/B], pass 2 gives [A, A/B, A/B/C]. Empty segments are
		// skipped, so "/A//B/" gives [A, A/B].
		for(int i = 0; i < categories.length; i++){
			String category = tokenList.nextToken();

			/*
			 * Build the hierarchy.  Note that the categories array consists of the needed
			 * hierarchical entries.
			 */
			for (int j=i; j < categories.length; j++) {
				// A slot is null only on the first pass. After that, every slot from i onward
				// already holds the prefix built so far.
				if ((categories[j] != null) && (categories[j].length() > 0))
					categories[j] = categories[j] + DELIMITER + category;
				else
					categories[j] = category;
			}
		}

		// Exit Trace
        if (Logger.isTraceEnabled(Logger.EXIT)) {
        	Logger.traceExit(CLASSNAME, METHOD_GETCATEGORIES, categories);
        }

        return categories;
    }
}
