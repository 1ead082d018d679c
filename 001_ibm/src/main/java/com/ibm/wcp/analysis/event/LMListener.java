package com.ibm.wcp.analysis.event;

import com.ibm.wcm.utils.Logger;
import com.ibm.wcp.analysis.likeminds.ILmLogApi;
import com.ibm.wcp.analysis.likeminds.PznLmItem;
import com.ibm.wcp.analysis.likeminds.PznLmUser;
import com.ibm.wcp.analysis.util.LogSettings;

/**
 * 
 * <p><code>LMListener</code> is a concrete implementation of the abstract <code>LogAdapter</code>
 * <code>EventListener</code> class.  It is used to intercept Personalization <code>LogEvent</code>s
 * and feed the LikeMinds API layer using the <code>ILmLogApi</code> interface.</p>
 *
 */
public class LMListener extends LogAdapter {
	// LikeMinds logging api
	private static ILmLogApi lm = null;

	// Classname static for tracing
	private static String CLASSNAME = null;
	
	// Tracing constants
 	private static final String METHOD_CTOR                 = "LMListener";
	private static final String METHOD_HANDLEEVENT 		= "handleEvent";

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n5724-B88\n\n\u00A9 Copyright Example Corp.  2001, 2002";

 	/**
 	 * <p>Base constructor.</p>
 	 */
 	
	public LMListener() {
		if( CLASSNAME == null ) 
			CLASSNAME = this.getClass().getName();		
 		if( Logger.isTraceEnabled(Logger.ENTRY))
 			Logger.traceEntry(CLASSNAME,METHOD_CTOR);

 		// Get a handle to the LmApi interface
		try {
		    // The class is loaded by name. Any failure is reported and leaves lm unset. lm is
		    // static, so each construction replaces the handle for all instances.
		    lm = (ILmLogApi)Class.forName("com.ibm.wcp.analysis.likeminds.LmLogApi").newInstance();
		} catch (Exception e) {
		    e.printStackTrace();
		}
			
		if( Logger.isTraceEnabled(Logger.EXIT))
 			Logger.traceExit(CLASSNAME,METHOD_CTOR);
	}

	public void handleEvent(ActionEvent actionEvent) {
		if( Logger.isTraceEnabled(Logger.ENTRY))
 			Logger.traceEntry(CLASSNAME,METHOD_HANDLEEVENT,actionEvent);

		// Map current transaction based on the logged action
		Integer transactionId = LogSettings.getInstance().getTransactionId(actionEvent.getActionName());
                // Actions with no mapped transaction id are not sent.
                if(transactionId != null && lm != null) {
			// Create LikeMinds wrapper for user
			PznLmUser user =  new PznLmUser(actionEvent.getUser());

			if(user != null) {
				// Create LikeMinds wrapper for item
				ResourceInfo resourceInfo = actionEvent.getResourceInfo();
				// resourceInfo is dereferenced without a check, so the event must carry one.
				PznLmItem item = new PznLmItem(resourceInfo.getResourceId(),resourceInfo.getCollectionName());			

				// Execute the transaction
				lm.logAction(user,item,transactionId,actionEvent.getActionData());
			}
		}

		if( Logger.isTraceEnabled(Logger.EXIT))
 			Logger.traceExit(CLASSNAME,METHOD_HANDLEEVENT);
	}
	
	public void handleEvent(RatingEvent ratingEvent) {
		if( Logger.isTraceEnabled(Logger.ENTRY))
 			Logger.traceEntry(CLASSNAME,METHOD_HANDLEEVENT,ratingEvent);

		// Every exception here is dropped, while the action handler lets them reach its caller.
		try {
			// Create LikeMinds wrapper for user
			PznLmUser user =  new PznLmUser(ratingEvent.getUser());

			if(user != null) {
				// Create LikeMinds wrapper for item
				ResourceInfo resourceInfo = ratingEvent.getResourceInfo();
				PznLmItem item = new PznLmItem(resourceInfo.getResourceId(),resourceInfo.getCollectionName());			

				// Log the rating
				lm.logRating(user,item,ratingEvent.getRating(),ratingEvent.getRatingData());
			}
		} catch(Exception e) { 
			// Errors while logging a rating are ignored
		}
		
		if( Logger.isTraceEnabled(Logger.EXIT))
 			Logger.traceExit(CLASSNAME,METHOD_HANDLEEVENT);
	}
}
