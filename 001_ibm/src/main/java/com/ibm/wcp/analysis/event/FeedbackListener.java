/*
 * Collects Personalization log events into per-session request caches and writes each finished
 * request to the feedback database. Each typed handleEvent wraps its event in a matching record
 * and passes it to addRecordForRequest. That method keys a RequestCache by session id and starts a
 * new one when the request id changes, flushing the old one. The first enabled event makes
 * checkState build the shared session table and schedule a RecordMonitor alarm at the configured
 * flush interval, handing it this listener and the same table. flushRequest turns a cache's
 * request parameters and record tokens into one token list and passes it to a SchemaLogApi kept
 * per thread.
 */
package com.ibm.wcp.analysis.event;

import com.ibm.wcm.utils.Logger;
import com.ibm.wcp.analysis.util.LogSettings;
import com.ibm.wcp.runtime.feedback.sa.datacollection.idmapper.SchemaLogApi;
import com.ibm.wcp.runtime.feedback.sa.external.parser.WsaParsedField;
import com.ibm.websphere.personalization.workmanager.ThreadAdapterException;
import com.ibm.websphere.personalization.workmanager.ThreadFactory;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.NamingException;

/**
 * <p><code>FeedbackListener</code> is a concrete implementation of the abstract
 * <code>LogAdapter</code> <code>EventListener</code> class.  It is used to intercept
 * Personalization <code>LogEvent</code>s so that they may be written to the Personalization
 * Runtime Feedback Database.</p>
 */
public class FeedbackListener extends LogAdapter {
	/**
	 * Holds one SchemaLogApi per thread that runs flushRequest, so each thread builds its database
	 * handle once; the constructor replaces this static holder, which drops handles cached through
	 * any earlier instance.
	 */
	private static ThreadLocal logApi = null;
	/**
	 * Maps session id to the RequestCache of that session's current request; null until checkState
	 * first sees logging enabled, and shared with the RecordMonitor built there.
	 */
	private Hashtable recordCache = null;
	private RecordMonitor recordMonitor = null;
	
	// Classname static for tracing
	private static String CLASSNAME = null;
	
	// Tracing constants
	private static final String METHOD_CTOR		= "FeedbackListener";
	private static final String METHOD_STOP 		= "stopHandlingEvents";
	private static final String METHOD_HANDLEACTION 	= "handleEvent( ActionEvent )";
	private static final String METHOD_HANDLECATEGORY 	= "handleEvent( CategoryEvent )";
	private static final String METHOD_HANDLECUSTOM 	= "handleEvent( CustomLogEvent )";
	private static final String METHOD_HANDLEPAGEVIEW 	= "handleEvent( PageViewEvent )";
	private static final String METHOD_HANDLERATING 	= "handleEvent( RatingEvent )";
	private static final String METHOD_HANDLERULE 		= "handleEvent( RuleEvent )";
	private static final String METHOD_ADDRECORD		= "addRecordForRequest";
	private static final String METHOD_GETRECORDS		= "getRecordsForRequest";
	private static final String METHOD_FLUSH		= "flushRequest";
	private static final String METHOD_CHECKSTATE		= "checkState";
	private static final String METHOD_ADDPARMS		= "addRequestParameters";
                                                                                                        
	private static final String STRING_TOKENS 		= "Calling mapper with tokens = ";
	private static final String STRING_DELIM 		= "; ";
                                                                                                        
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n5724-B88\n\n\u00A9 Copyright Example Corp.  2001, 2002";
                                                                                                        
	/**
	 * <p>Base constructor.</p>
	 */
	public FeedbackListener() { 
		if( CLASSNAME == null)
			CLASSNAME = this.getClass().getName();		
		if( Logger.isTraceEnabled(Logger.ENTRY))
			Logger.traceEntry(CLASSNAME,METHOD_CTOR);
		logApi = new ThreadLocal();			
		if( Logger.isTraceEnabled(Logger.EXIT))
			Logger.traceExit(CLASSNAME,METHOD_CTOR);
	 }		
        
	
	/**
	 * <p>Stops the record monitor from flushing records.</p>
	 */
	public void stopHandlingEvents() {
		// Tracing
		if( Logger.isTraceEnabled(Logger.ENTRY)) 
			Logger.traceEntry(CLASSNAME,METHOD_STOP);

		// Only the monitor is stopped and dropped; recordCache and the caches it still holds stay
		// in place.
		if( recordMonitor != null) {
			recordMonitor.setStopThread();
			recordMonitor = null;
		}

		// Tracing
		if( Logger.isTraceEnabled(Logger.EXIT)) 
			Logger.traceExit(CLASSNAME,METHOD_STOP);
		
	}	


	/**
	 * Each handleEvent overload checks the logging flag before building its record, so no record
	 * object is made while logging is off; checkState checks the flag again afterwards.
	 */
	public void handleEvent(ActionEvent actionEvent) {
		if( Logger.isTraceEnabled(Logger.ENTRY)) 
			Logger.traceEntry(CLASSNAME,METHOD_HANDLEACTION,actionEvent);
		if(LogSettings.getInstance().isLoggingEnabled()) 
			addRecordForRequest(actionEvent,new ActionRecord(actionEvent));
		if( Logger.isTraceEnabled(Logger.EXIT)) 
			Logger.traceExit(CLASSNAME,METHOD_HANDLEACTION);
	}

	public void handleEvent(CategoryEvent catEvent) { 
		if( Logger.isTraceEnabled(Logger.ENTRY)) 
			Logger.traceEntry(CLASSNAME,METHOD_HANDLECATEGORY,catEvent);
		if( LogSettings.getInstance().isLoggingEnabled()) 
			addRecordForRequest(catEvent,new CategoryRecord(catEvent));
		if( Logger.isTraceEnabled(Logger.EXIT)) 
			Logger.traceExit(CLASSNAME,METHOD_HANDLECATEGORY);
	}

	public void handleEvent(CustomLogEvent logEvent) {
		if( Logger.isTraceEnabled(Logger.ENTRY)) 
			Logger.traceEntry(CLASSNAME,METHOD_HANDLECUSTOM,logEvent);
		if( LogSettings.getInstance().isLoggingEnabled()) 
			addRecordForRequest(logEvent,new CustomLogRecord(logEvent));
		if( Logger.isTraceEnabled(Logger.EXIT)) 
			Logger.traceExit(CLASSNAME,METHOD_HANDLECUSTOM);
	}
    
	public void handleEvent(PageViewEvent pageEvent) {
		if( Logger.isTraceEnabled(Logger.ENTRY)) 
			Logger.traceEntry(CLASSNAME,METHOD_HANDLEPAGEVIEW,pageEvent);
		if( LogSettings.getInstance().isLoggingEnabled()) 
			addRecordForRequest(pageEvent,new PageViewRecord(pageEvent));
		if( Logger.isTraceEnabled(Logger.EXIT)) 
			Logger.traceExit(CLASSNAME,METHOD_HANDLEPAGEVIEW);
	}
	
	public void handleEvent(RatingEvent ratingEvent) {
		if( Logger.isTraceEnabled(Logger.ENTRY)) 
			Logger.traceEntry(CLASSNAME,METHOD_HANDLERATING,ratingEvent);
		if( LogSettings.getInstance().isLoggingEnabled()) 
			addRecordForRequest(ratingEvent,new RatingRecord(ratingEvent));
		if( Logger.isTraceEnabled(Logger.EXIT)) 
			Logger.traceExit(CLASSNAME,METHOD_HANDLERATING);
	}
	
	public void handleEvent(RuleEvent ruleEvent) {
		if( Logger.isTraceEnabled(Logger.ENTRY)) 
			Logger.traceEntry(CLASSNAME,METHOD_HANDLERULE,ruleEvent);
		if( LogSettings.getInstance().isLoggingEnabled()) 
			addRecordForRequest(ruleEvent,new RuleRecord(ruleEvent));
		if( Logger.isTraceEnabled(Logger.EXIT)) 
			Logger.traceExit(CLASSNAME,METHOD_HANDLERULE);
	}

		
	/**
	 * Keeps at most one RequestCache per session. Example: session S holds request 7 and an event
	 * for request 8 arrives, so the request 7 cache is removed, a new cache for request 8 gets a
	 * PageViewRecord and the new record, and only then is the request 7 cache flushed.
	 */
	private void addRecordForRequest(LogEvent logEvent, LogRecord log) { 
		if( Logger.isTraceEnabled(Logger.ENTRY))
		 	Logger.traceEntry(CLASSNAME,METHOD_ADDRECORD,new Object[] { logEvent, log });

		// Only execute logging if the runtime flag is set
		if( checkState() ) {
			// Get the request id for the event		
			Integer requestId = logEvent.getRequestId();
			String sessionId = logEvent.getSessionId();

			// Find the RequestCache for the session
			RequestCache running = (RequestCache)recordCache.get(sessionId); 
			RequestCache stale = null;
	
			// If request ids don't match, the previously logged request should be written
			if( running != null) {
				// A matching request id appends to the cache under the table lock; containsKey is
				// checked again inside the lock because the entry read above may have been removed
				// meanwhile, and the code then falls through to build a fresh cache.
				if( requestId.equals(running.getRequestId())) {
					synchronized(recordCache) {
						if(recordCache.containsKey(sessionId)) {
							// Don't add a record of type PageViewRecord
							if(!(log instanceof PageViewRecord)) 					
								running.addRecord(log);

							// Update request parameters
							addRequestParameters(running,logEvent);
						} else {
							// Session was removed concurrently
							running = null;
						}
					}
				} else {
					// Flush the current RequestCache
					stale = (RequestCache)recordCache.remove(sessionId);
					running = null;
				}
			} 
			
			// A new cache always starts with a PageViewRecord, either built from this event or the
			// event's own record when it is one; that is why page view records are never appended
			// to an existing cache.
			if(running == null) {
				running = new RequestCache();
				running.setRequestId(requestId);							

				// Add a new PageViewRecord
				if(!(log instanceof PageViewRecord))
					running.addRecord(new PageViewRecord(logEvent));
				
				// Add the current record
				running.addRecord(log);
					
				// Add request parameters
				addRequestParameters(running,logEvent);

				// Save running cache in hashtable
				recordCache.put(sessionId,running);				
			} 

			// Flush the old cache record if applicable
			if( stale != null) 
				flushRequest(stale);

		}
		
		if( Logger.isTraceEnabled(Logger.EXIT))
		 	Logger.traceExit(CLASSNAME,METHOD_ADDRECORD);
	}
	
	/**
	 * Token order is cookies, query parameters and referral parameters, each only when set, then
	 * every record's tokens in the order the records were added.
	 */
	protected void flushRequest(RequestCache log) {
		if( Logger.isTraceEnabled(Logger.ENTRY))
		 	Logger.traceEntry(CLASSNAME,METHOD_FLUSH,log.toString());

		// Collect the request parameters and the tokens of all records
		Vector requestTokens = new Vector();
		WsaParsedField parmToken = log.getCookies();
		if(parmToken != null)
			requestTokens.add(parmToken);
		parmToken = log.getQueryParms();
		if(parmToken != null)
			requestTokens.add(parmToken);
		parmToken = log.getReferralParms();
		if(parmToken != null)
			requestTokens.add(parmToken);
		Enumeration recs = log.getRecords().elements();
		if(recs != null) {
			while(recs.hasMoreElements()) {
				LogRecord rec = (LogRecord)recs.nextElement();
				requestTokens.addAll(rec.getTokens());
			}
		}
    
		// Retrieve a handle to a thread-static api handle
		SchemaLogApi feedbackApi = (SchemaLogApi)logApi.get();
		// A NamingException while building the handle turns logging off globally, so the next
		// checkState call returns false and stops the monitor; this request's tokens are then not
		// written.
		if(feedbackApi == null) { // Need to instantiate this thread's api handle
			try { 
				LogSettings logSettings = LogSettings.getInstance();
				feedbackApi = new SchemaLogApi(logSettings.getSSDataSource(),logSettings.getSchemaName());
				logApi.set(feedbackApi);
			} catch(NamingException ne) {
				Logger.trace(Logger.ERROR,CLASSNAME,METHOD_FLUSH,ne.toString());
				LogSettings.getInstance().setLoggingEnabled(false);					
			}
		}
				 		
		// Log the information
		if(feedbackApi != null)
			feedbackApi.logInfo(requestTokens);
		
		if( Logger.isTraceEnabled(Logger.EXIT))
		 	Logger.traceExit(CLASSNAME,METHOD_FLUSH);
	}
	
	/**
	 * Returns the current logging flag, and on the way sets up or stops the background flushing to
	 * match it.
	 */
	private boolean checkState() {
		if (Logger.isTraceEnabled(Logger.ENTRY))
			Logger.traceEntry(CLASSNAME,METHOD_CHECKSTATE);

		boolean enabled = (LogSettings.getInstance().isLoggingEnabled());

		// Not disabled, no recordCache, create new Alarm
		if(recordCache == null && enabled) {
			recordCache = new Hashtable();
			ThreadFactory threadFactory = null;

			// If the work manager yields no thread factory, recordCache is put back to null so the
			// next call retries the setup, and the failure reaches the caller as a
			// RuntimeException.
			try {
				threadFactory = new ThreadFactory(LogSettings.getInstance().getWorkManager());
			} catch (ThreadAdapterException e) {
				e.printStackTrace();
				recordCache = null;
				throw new RuntimeException("Could not create thread factory", e);
			}
			// The monitor gets this listener and the same table, and the alarm is scheduled with
			// the configured flush interval.
			this.recordMonitor = new RecordMonitor(this, recordCache);
			threadFactory.createAlarm(recordMonitor, null, LogSettings.getInstance().getFlushInterval());
		
		// table exists but not enabled, stop the monitor
		} else if (recordCache != null && !enabled) {
			recordMonitor.setStopThread();
		} 
		if (Logger.isTraceEnabled(Logger.EXIT))
			Logger.traceExit(CLASSNAME,METHOD_CHECKSTATE,new Boolean(enabled));
		return enabled;
	}
	
	/**
	 * Later events of the same request overwrite what earlier ones set, so the cache holds the
	 * last values logged for that request.
	 */
	private void addRequestParameters(RequestCache running, LogEvent logEvent) {
		if( Logger.isTraceEnabled(Logger.ENTRY))
		 	Logger.traceEntry(CLASSNAME,METHOD_ADDPARMS,new Object[] { running, logEvent });
		if(logEvent.logCookies())
			running.setCookies(logEvent.getCookies());
		if(logEvent.logQueryParms())	
			running.setQueryParms(logEvent.getQueryString());
		if(logEvent.logReferralParms()) {
			String referrer = logEvent.getReferrer();			

			if(referrer != null) {
				int parmsIndex = referrer.indexOf("?");
				if (parmsIndex != -1)
					running.setReferralParms(referrer.substring(parmsIndex + 1));
			} else {
				running.setReferralParms("");
			}
		}	
		if( Logger.isTraceEnabled(Logger.EXIT))
		 	Logger.traceExit(CLASSNAME,METHOD_ADDPARMS);
	}
}
