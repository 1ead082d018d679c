package com.ibm.wcp.analysis.util;

import com.ibm.wcm.utils.Logger;
import com.ibm.wcp.analysis.event.FeedbackListener;
import com.ibm.wcp.analysis.event.LMListener;
import com.ibm.wcp.analysis.event.LogListener;
import com.ibm.wcp.analysis.event.LogManager;
import com.ibm.wcp.analysis.likeminds.ILmLogApi;
import com.ibm.wcp.analysis.likeminds.LmTrxType;
import com.ibm.websphere.naming.CannotInstantiateObjectException;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * LogSettings provides access to various analytical log configuration
 * variables and buffer settings. This class is implemented as a singleton.
 */
public class LogSettings {

    /** The database platform */
    private String dbPlatform = null;
	
    /** The work manager JNDI path */
    private String workManager = "wm/default";

	/** The single instance of the LogSettings class. */
	private static LogSettings settings = null;

	/** The database schema for logging if different from default. */
	private String schemaName = "FEEDBACK";

	/** 'true' if analytical logging is enabled. */
	private boolean isEnabled = LogConstants.SS_DEF_ENABLE;

	/** The report server URL. */
	private String reportServer = LogConstants.SS_DEF_RPT_SVR;

	/** 'true' if report server communication should use SSL. */
	private boolean isSSL = LogConstants.SS_DEF_RPT_SSL;

	/** 'true' if the Reporting package is installed. */
	private boolean reportingInstalled = true;

	/** The size of the LogBuffer. */
	private int bufferSize = 0;

	/** The LogBuffer level at which warnings are triggered. */
	private int bufferWarn = 0;

	/** How frequently (in milliseconds) the settings should be refreshed. */
	private long refreshInterval = 30000;

	/** When (in milliseconds) the settings were last refreshed. */
	private long lastRefresh = 0;

	/** How frequently (in milliseconds) the buffer should be flushed. */
	private int flushInterval = 0;

	/** The time interval (in milliseconds) after which inactive listeners are removed. */
	private int inactiveDelay = 0;

	/** What listener activity, if any is currently being monitored. */
	private int logInterest = 0;

	/** 'true' if JavaScript code should be logged (default is false). */
	private boolean clientLogging = false;

	/** The cached set of Transaction Monitor actions. */
	private volatile HashMap transactionTypes = null;

	// Database selection statements for settings tables
	private static final String SELECT_FROM = "SELECT * FROM ";

	// Database update statements
	private static final String UPDATE = "UPDATE ";

	// Database query to retrieve settings from the LOGCONTROL table
	private String INFO_QUERY = SELECT_FROM + getSchemaName() + ".LOGCONTROL";

	// Database statements to update desired settings in the LOGCONTROL table
	private String INFO_UPDATE_STATE = UPDATE + getSchemaName() + ".LOGCONTROL"
                                       + " SET LOGSTATE=?";
	/**
	 * Like the two statements above, this is built from the schema name while fields are
	 * initialised, so schemaName must stay declared above these fields; moved below them, the
	 * statements would start with "null.LOGCONTROL". setSchemaName rebuilds all four, so any new
	 * LOGCONTROL statement must be rebuilt there too.
	 */
	private String INFO_UPDATE_SERVER = UPDATE + getSchemaName() + ".LOGCONTROL"
                                       + " SET REPORTSERVER=?";
	private String INFO_UPDATE_SSL = UPDATE + getSchemaName() + ".LOGCONTROL"
                                       + " SET REPORTSSL=?";

	// Constants used to improve readability
	private static final String  CLASSNAME = "com.ibm.wcp.analysis.util.LogSettings";
	private static final String  METHOD_CTOR = "constructor";
	private static final String  METHOD_SSDATASOURCE = "getSSDataSource";
	private static final String  METHOD_GETSCHEMANAME = "getSchemaName";
	private static final String  METHOD_SETSCHEMANAME = "setSchemaName";
	private static final String  METHOD_ISENABLED = "isLoggingEnabled";
	private static final String  METHOD_SETENABLED = "setLoggingEnabled";
	private static final String  METHOD_GETSERVER = "getReportServer";
	private static final String  METHOD_SETSERVER = "setReportServer";
	private static final String  METHOD_ISSSL = "isReportSSL";
	private static final String  METHOD_SETSSL = "setReportSSL";
	private static final String  METHOD_SYNC = "sync";
	private static final String  METHOD_GETBUFFERSIZE = "getBufferSize";
	private static final String  METHOD_SETBUFFERSIZE = "setBufferSize";
	private static final String  METHOD_GETBUFFERWARN = "getBufferWarn";
	private static final String  METHOD_SETBUFFERWARN = "setBufferWarn";
	private static final String  METHOD_GETREFRESHINTERVAL = "getRefreshInterval";
	private static final String  METHOD_SETREFRESHINTERVAL = "setRefreshInterval";
	private static final String  METHOD_GETFLUSHINTERVAL = "getFlushInterval";
	private static final String  METHOD_SETFLUSHINTERVAL = "setFlushInterval";
	private static final String  METHOD_GETINACTIVEDELAY = "getInactiveDelay";
	private static final String  METHOD_SETINACTIVEDELAY = "setInactiveDelay";
	private static final String  METHOD_GETTRANSID = "getTransactionId";
	private static final String  METHOD_QUERYLOGINTEREST = "queryLogInterest";
	private static final String  METHOD_ADDLOGINTEREST = "addLogInterest";
	private static final String  METHOD_SYNCLOGINTEREST = "syncLogInterest";
	private static final String  METHOD_GETCLIENTLOGGING = "getClientLogging";
	private static final String  METHOD_SETCLIENTLOGGING = "setClientLogging";
	private static final String  METHOD_LOAD_PROPERTIES = "loadProperties";
	private static final String  METHOD_INIT = "init";
	private static final String   DEBUG_PROP_VALUE = "Value of property {0} is {1}.";
	private static final String   DEBUG_INVALID_PARM = "Value of {0} parameter, {1}, " +
		                                                         "is invalid; default value {2} used.";
	private static final String DEBUG_CLASS_ERROR = "Unable to load custom listener class {0}.";

	private static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-B88" +
		"\n\n\u00a9 Copyright IBM Corp.  2001, 2002";

	/**
	 *  Data source for the repository database used to access settings information.
	 *
	 * @return                     DataSource The data source
	 * @throws NamingException     Thrown when unable to access the specified WebSphere JNDI
	 *	name.
	 */
	public DataSource getSSDataSource() throws NamingException {
		if ( Logger.isTraceEnabled(Logger.ENTRY) ) {
			Logger.traceEntry(CLASSNAME, METHOD_SSDATASOURCE);
		}

		DataSource dataSource = null;
		Properties props = new Properties();
		// The server's naming factory where it is present; outside the server the default
		// provider (jndi.properties) serves the lookup.
		try {
			props.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY,
					Class.forName("com.ibm.websphere.naming.WsnInitialContextFactory").getName());
		} catch (ClassNotFoundException e) {
			// not in the server: the default provider serves the lookup.
		}
		InitialContext context = new InitialContext(props);
		String os = System.getProperty("os.name");
		boolean is390 = (os.equals("OS/390") || os.equals("z/OS"));
		// first attempt to use the newer alias
		try{
			// On OS/390 and z/OS the name is looked up under java:comp/env; elsewhere the bare
			// JNDI name is used.
			if(is390){
				dataSource = (DataSource) context.lookup("java:comp/env/jdbc/feedback5");
			}else{
				// The feedback5 name is tried first. Only CannotInstantiateObjectException falls
				// back to the older name; any other NamingException, and any failure of the
				// fallback lookup, propagates to the caller.
				dataSource = (DataSource) context.lookup("jdbc/feedback5");
			}
		}catch(CannotInstantiateObjectException e){
			if ( Logger.isTraceEnabled(Logger.L3) ){
				Logger.trace(Logger.L3, CLASSNAME, METHOD_SSDATASOURCE,
			            "warning: CannotInstantiateObjectException probably indicates use of a servlet spec 2.2 war",e);
			}
			//use old alias
			if(is390){
				dataSource = (DataSource) context.lookup("java:comp/env/jdbc/feedback");
			}else{
				dataSource =(DataSource) context.lookup("jdbc/feedback");
			}
		}

		if ( Logger.isTraceEnabled(Logger.EXIT) ) {
			Logger.traceExit(CLASSNAME, METHOD_SSDATASOURCE, dataSource);
		}

		return dataSource;
	}

	/**
	 * Return the singleton instance of the LogSettings class. If the instance hasn't been
	 * created yet, this method will create it and call the init() method to initialize the
	 * configuration variables.
	 *
	 * @return    The LogSettings class instance
	 */
	public static synchronized LogSettings getInstance() {

		// settings is assigned before init() runs, so a call back into getInstance during init
		// returns this same object instead of building a second one.
		if ( settings == null ) {
			settings = new LogSettings();
			settings.init();
		}

		return settings;
	}

	/**
	 * Constructor that creates a LogSettings object.
	 */
	private LogSettings() {
		if ( Logger.isTraceEnabled(Logger.ENTRYEXIT) ) {
			Logger.traceEntry(CLASSNAME, METHOD_CTOR);
			Logger.traceExit(CLASSNAME, METHOD_CTOR);
		}
	}//end constructor method

	/**
	 * Return the name of the schema used to store analytical data in the repository database.
	 *
	 * @return    The name of the schema used to store analytical data
	 */
	public String getSchemaName() {
		// Traced on every call, including the calls made while fields are being initialised.
		traceEntryExit(METHOD_GETSCHEMANAME, schemaName);

		return schemaName;
	}

	/**
	 * @param methodName the method's name
	 * @param returnValue the method's return value
	 */
	private void traceEntryExit(String methodName, Object returnValue) {
		if ( Logger.isTraceEnabled(Logger.ENTRYEXIT) ) {
			Logger.traceEntry(CLASSNAME, methodName);
			Logger.traceExit(CLASSNAME, methodName, returnValue);
		}
	}

	/**
	 * Set the name of the schema used for analytical data in the repository database.
	 *
	 * @param schemaName		The name of the schema used for analytical data definitions
	 */
	public void setSchemaName(String schemaName)
	{
		traceEntry(METHOD_SETSCHEMANAME, schemaName);

		// The statements are rebuilt together with the name; a null name yields "null.LOGCONTROL"
		// in each.
		this.schemaName = schemaName;
		INFO_QUERY = SELECT_FROM + schemaName + ".LOGCONTROL";
		INFO_UPDATE_STATE = UPDATE + schemaName + ".LOGCONTROL" + " SET LOGSTATE=?";
		INFO_UPDATE_SERVER = UPDATE + schemaName + ".LOGCONTROL" + " SET REPORTSERVER=?";
		INFO_UPDATE_SSL = UPDATE + schemaName + ".LOGCONTROL" + " SET REPORTSSL=?";

		traceExit(METHOD_SETSCHEMANAME);
	}

	/**
	 * @param methodName the method's name
	 */
	private void traceExit(String methodName) {
		if ( Logger.isTraceEnabled(Logger.EXIT) ) {
			Logger.traceExit(CLASSNAME, methodName);
		}
	}

	/**
	 * @param methodName the method's name
	 * @param parm1 the method's parameter
	 */
	private void traceEntry(String methodName, String parm1) {
		if ( Logger.isTraceEnabled(Logger.ENTRY) ) {
			Logger.traceEntry(CLASSNAME, methodName, parm1);
		}
	}

	/**
	 * Return Boolean value indicating whether analytical logging has been enabled or disabled by the
	 * administrator.
	 *
	 * @return    'true' if analytical logging is enabled; 'false' otherwise
	 */
	public boolean isLoggingEnabled() {
		if ( Logger.isTraceEnabled(Logger.ENTRY) ) {
			Logger.traceEntry(CLASSNAME, METHOD_ISENABLED);
		}

		if ( Logger.isTraceEnabled(Logger.EXIT) ) {
			Logger.traceExit(CLASSNAME, METHOD_ISENABLED, new Boolean(isEnabled));
		}

		return isEnabled;
	}

	/**
	 * Specify whether analytical logging should be enabled or disabled.
	 *
	 * @param isEnabled		True if logging is to be enabled; false otherwise.
	 */
	public void setLoggingEnabled(boolean isEnabled)
	{
		if ( Logger.isTraceEnabled(Logger.ENTRY) ) {
			Logger.traceEntry(CLASSNAME, METHOD_SETENABLED, new Boolean(isEnabled));
		}

		// The flag and the listener set change under one lock, so other synchronized setters never
		// see them disagree.
		synchronized (this) {
			this.isEnabled = isEnabled;
			synchLogStatusWithFbkListener();
		}

		if ( Logger.isTraceEnabled(Logger.EXIT) ) {
			Logger.traceExit(CLASSNAME, METHOD_SETENABLED);
		}
	}

	/**
	 * Installs or removes the feedback listener to match the enabled state and
	 * recomputes the log interest.
	 */
	private void synchLogStatusWithFbkListener() {
		// Enabling installs a FeedbackListener only if none is present, so repeated calls don't
		// stack listeners. Disabling removes only the first one found. When the listener state
		// already matches, only the interest is recomputed.
		if ( isEnabled && !feedbackListenerIsInstalled() ) {
			LogManager.getInstance().addListener(new FeedbackListener());
		} else if ( !isEnabled && feedbackListenerIsInstalled() ) {
			LogListener feedbackListener = getFirstFeedbackListener();
			LogManager.getInstance().removeListener(feedbackListener);
			syncLogInterest(isEnabled);
			feedbackListener.stopHandlingEvents();
		} else {
			syncLogInterest(isEnabled);
		}
	}

	/**
	 * Returns first FbkListener found or null if none installed.
	 */
	private LogListener getFirstFeedbackListener() {
		LogListener[] listeners = LogManager.getInstance().getListeners();

		LogListener feedbackListener = null;
		// Stops at the first match; instanceof means subclasses of FeedbackListener also match.
		for ( int i = 0; i < listeners.length && feedbackListener == null; i++ ) {
			if ( listeners[i] instanceof FeedbackListener ) {
				feedbackListener = listeners[i];
			}
		}
		return feedbackListener;
	}

	/**
	 * Return the report server currently configured for the server.
	 *
	 * @return	The report server
	 */
	public String getReportServer()
	{
		if ( Logger.isTraceEnabled(Logger.ENTRY) ) {
			Logger.traceEntry(CLASSNAME, METHOD_GETSERVER);
		}

		if ( Logger.isTraceEnabled(Logger.EXIT) ) {
			Logger.traceExit(CLASSNAME, METHOD_GETSERVER, reportServer);
		}

		return reportServer;
	}

	/**
	 * Specify the report server.
	 *
	 * @param serverName		The report server
	 */
	public void setReportServer(String serverName)
	{
		if ( Logger.isTraceEnabled(Logger.ENTRY) ) {
			Logger.traceEntry(CLASSNAME, METHOD_SETSERVER, serverName);
		}

		synchronized (this) {
			this.reportServer = serverName;
		}

		if ( Logger.isTraceEnabled(Logger.EXIT) ) {
			Logger.traceExit(CLASSNAME, METHOD_SETSERVER);
		}
	}


	/**
	 * Return Boolean value indicating whether SSL is used for the reporting URL.
	 *
	 * @return    'true' if SSL is used for the reporting URL; 'false' otherwise
	 */
	public boolean isReportSSL() {
		if ( Logger.isTraceEnabled(Logger.ENTRY) ) {
			Logger.traceEntry(CLASSNAME, METHOD_ISSSL);
		}

		if ( Logger.isTraceEnabled(Logger.EXIT) ) {
			Logger.traceExit(CLASSNAME, METHOD_ISSSL, new Boolean(isSSL).toString());
		}

		return isSSL;
	}

	/**
	 * Specify whether SSL should be used for the reporting URL.
	 *
	 * @param isSSL		True if SSL should be used for the reporting URL, false otherwise.
	 */
	public void setReportSSL(boolean isSSL)
	{
		if ( Logger.isTraceEnabled(Logger.ENTRY) ) {
			Logger.traceEntry(CLASSNAME, METHOD_SETSSL, new Boolean(isSSL).toString());
		}

		synchronized (this) {
			this.isSSL = isSSL;
		}

		if ( Logger.isTraceEnabled(Logger.EXIT) ) {
			Logger.traceExit(CLASSNAME, METHOD_SETSSL);
		}
	}

	/**
	 * Return the current log buffer size
	 */
	public int getBufferSize()
	{
		if ( Logger.isTraceEnabled(Logger.ENTRYEXIT) ) {
			Logger.traceEntry(CLASSNAME, METHOD_GETBUFFERSIZE);
			Logger.traceExit(CLASSNAME, METHOD_GETBUFFERSIZE, new Integer(bufferSize).toString());
		}

		return (bufferSize);
	}

	/**
	 * Specify the new log buffer size
	 */
	public void setBufferSize(int bufferSize)
	{
		if ( Logger.isTraceEnabled(Logger.ENTRY) ) {
			Logger.traceEntry(CLASSNAME, METHOD_SETBUFFERSIZE, new Integer(bufferSize).toString());
		}

		// Stored as given; no range check is made here.
		this.bufferSize = bufferSize;

		if ( Logger.isTraceEnabled(Logger.EXIT) ) {
			Logger.traceExit(CLASSNAME, METHOD_SETBUFFERSIZE);
		}
	}


	/**
	 * Return whether JavaScript logging is enabled.
	 */
	public boolean getClientLogging()
	{
		if ( Logger.isTraceEnabled(Logger.ENTRYEXIT) ) {
			Logger.traceEntry(CLASSNAME, METHOD_GETCLIENTLOGGING);
			Logger.traceExit(CLASSNAME, METHOD_GETCLIENTLOGGING, new Boolean(clientLogging).toString());
		}

		return (clientLogging);
	}

	/**
	 * Specify whether JavaScript logging should be enabled or disabled.
	 */
	public void setClientLogging(boolean clientLogging)
	{
		if ( Logger.isTraceEnabled(Logger.ENTRY) ) {
			Logger.traceEntry(CLASSNAME, METHOD_SETCLIENTLOGGING, new Boolean(clientLogging).toString());
		}

		this.clientLogging=clientLogging;

		if ( Logger.isTraceEnabled(Logger.EXIT) ) {
			Logger.traceExit(CLASSNAME, METHOD_SETCLIENTLOGGING);
		}
	}

	/**
	 * Return the current warning level for the log buffer.
	 */
	public int getBufferWarn()
	{
		if ( Logger.isTraceEnabled(Logger.ENTRYEXIT) ) {
			Logger.traceEntry(CLASSNAME, METHOD_GETBUFFERWARN);
			Logger.traceExit(CLASSNAME, METHOD_GETBUFFERWARN, new Integer(bufferWarn).toString());
		}

		return (bufferWarn);
	}

	/**
	 * Specify the new warning level for the log buffer.
	 */
	public void setBufferWarn(int bufferWarn)
	{
		if ( Logger.isTraceEnabled(Logger.ENTRY) ) {
			Logger.traceEntry(CLASSNAME, METHOD_SETBUFFERWARN, new Integer(bufferWarn).toString());
		}

		this.bufferWarn = bufferWarn;

		if ( Logger.isTraceEnabled(Logger.EXIT) ) {
			Logger.traceExit(CLASSNAME, METHOD_SETBUFFERWARN);
		}
	}

	/**
	 * Return the numbr of milliseconds between setting refeshes.
	 */
	public long getRefreshInterval()
	{
		if ( Logger.isTraceEnabled(Logger.ENTRYEXIT) ) {
			Logger.traceEntry(CLASSNAME, METHOD_GETREFRESHINTERVAL);
			Logger.traceExit(CLASSNAME, METHOD_GETREFRESHINTERVAL, new Long(refreshInterval).toString());
		}

		return (refreshInterval);
	}

	/**
	 * Sets the numbr of milliseconds between setting refeshes.
	 */
	public void setRefreshInterval(long refreshInterval)
	{
		if ( Logger.isTraceEnabled(Logger.ENTRY) ) {
			Logger.traceEntry(CLASSNAME, METHOD_SETREFRESHINTERVAL, new Long(refreshInterval).toString());
		}

		// Stored as given; no range check is made here.
		this.refreshInterval = refreshInterval;

		if ( Logger.isTraceEnabled(Logger.EXIT) ) {
			Logger.traceExit(CLASSNAME, METHOD_SETREFRESHINTERVAL);
		}
	}

	/**
	 * Return the time (in milliseconds) between buffer flushes.
	 */
	public int getFlushInterval()
	{
		if ( Logger.isTraceEnabled(Logger.ENTRYEXIT) ) {
			Logger.traceEntry(CLASSNAME, METHOD_GETFLUSHINTERVAL);
			Logger.traceExit(CLASSNAME, METHOD_GETFLUSHINTERVAL, new Integer(flushInterval).toString());
		}

		return (flushInterval);
	}

	/**
	 * Set the time (in milliseconds) between buffer flushes.
	 */
	public void setFlushInterval(int flushInterval)
	{
		if ( Logger.isTraceEnabled(Logger.ENTRY) ) {
			Logger.traceEntry(CLASSNAME, METHOD_SETFLUSHINTERVAL, new Integer(flushInterval).toString());
		}

		this.flushInterval = flushInterval;

		if ( Logger.isTraceEnabled(Logger.EXIT) ) {
			Logger.traceExit(CLASSNAME, METHOD_SETFLUSHINTERVAL);
		}
	}

	/**
	 * Return the time in milliseconds after which an inactive listener is removed from the listener
	 * list.
	 */
	public int getInactiveDelay()
	{
		if ( Logger.isTraceEnabled(Logger.ENTRYEXIT) ) {
			Logger.traceEntry(CLASSNAME, METHOD_GETINACTIVEDELAY);
			Logger.traceExit(CLASSNAME, METHOD_GETINACTIVEDELAY, new Integer(inactiveDelay).toString());
		}

		return inactiveDelay;
	}

	/**
	 * Set the time in milliseconds after which an inactive listener is removed from the listener
	 * list.
	 */
	public void setInactiveDelay(int inactiveDelay)
	{
		if ( Logger.isTraceEnabled(Logger.ENTRY) ) {
			Logger.traceEntry(CLASSNAME, METHOD_SETINACTIVEDELAY);
		}

		// The EXIT trace, not the ENTRY trace, carries the new value.
		this.inactiveDelay = inactiveDelay;

		if ( Logger.isTraceEnabled(Logger.EXIT) ) {
			Logger.traceExit(CLASSNAME, METHOD_SETINACTIVEDELAY, new Integer(inactiveDelay).toString());
		}
	}

	/**
	 * Return the transaction type id identified by action.
	 */
	public Integer getTransactionId(String actionName)
	{
		if ( Logger.isTraceEnabled(Logger.ENTRY) ) {
			Logger.traceEntry(CLASSNAME, METHOD_GETTRANSID, actionName);
		}

		Integer transactionId = null;

		if ( isLoggingEnabled() && transactionTypes == null ) {
			synchronized (this) {
			if ( transactionTypes == null ) {
			// The map is assigned even if loading throws, so the empty map stays cached
			// and later calls neither retry nor find any id. The cache is only built while logging
			// is enabled.
			HashMap types = new HashMap();
			try {
				// Loaded by name so that a missing LikeMinds class surfaces as an exception caught
				// below rather than as a link failure of this class.
				ILmLogApi lm = (ILmLogApi)Class.forName("com.ibm.wcp.analysis.likeminds.LmLogApi").newInstance();
				Enumeration transactions = lm.getLmTrxTypes().elements();
				synchronized (types)
				{
					while (transactions.hasMoreElements()) {
						LmTrxType transaction = (LmTrxType)transactions.nextElement();
						types.put(transaction.getName(), new Integer(transaction.getId()));
					}
				}
			} catch (Exception e) {
			}
			transactionTypes = types;
			}
			}
		}

		// An unknown action name, an empty cache or a never-built cache all give null.
		if ( transactionTypes != null && transactionTypes.size() > 0 ) {
			// Retrieve transaction type id for named action.
			transactionId = (Integer)transactionTypes.get(actionName);
		}

		if ( Logger.isTraceEnabled(Logger.EXIT) ) {
			Logger.traceExit(CLASSNAME, METHOD_GETTRANSID, transactionId);
		}

		return transactionId;
	}

	/**
	 * Returns true if the specified event type is being logged.
	 * @param eventMask The event type mask
	 */
	public boolean queryLogInterest(int eventMask)
	{
		if ( Logger.isTraceEnabled(Logger.ENTRY) ) {
			Logger.traceEntry(CLASSNAME, METHOD_QUERYLOGINTEREST, new Integer(eventMask));
		}

		// True when any bit overlaps. With an interest of 0x11, a mask of 0x01 gives true and 0x02
		// gives false; a mask of 0 is always false.
		boolean isInterest = (eventMask & logInterest) != 0;

		if ( Logger.isTraceEnabled(Logger.EXIT) ) {
			Logger.traceExit(CLASSNAME, METHOD_QUERYLOGINTEREST, new Boolean(isInterest));
		}

		return isInterest;
	}

	/**
	 * Add event interest to the set of events being logged.
	 * @param eventMask The event interest to be added
	 */
	public void addLogInterest(int eventMask)
	{
		if ( Logger.isTraceEnabled(Logger.ENTRY) ) {
			Logger.traceEntry(CLASSNAME, METHOD_ADDLOGINTEREST, new Integer(eventMask));
		}

		// Bits are only ever added here; syncLogInterest is the only place that clears them.
		logInterest |= eventMask;

		if ( Logger.isTraceEnabled(Logger.EXIT) ) {
			Logger.traceExit(CLASSNAME, METHOD_ADDLOGINTEREST);
		}
	}

	/**
	 * Recompute the log interest from the currently installed listeners.
	 * @param enabled whether the feedback listener counts as active
	 */
	public void syncLogInterest(boolean enabled) {
		if ( Logger.isTraceEnabled(Logger.ENTRY) ) {
			Logger.traceEntry(CLASSNAME, METHOD_SYNCLOGINTEREST);
		}
		int newInterest=0;
		LogListener[] listeners = LogManager.getInstance().getListeners();
		for(int i=0; i<listeners.length;i++){
			String className = listeners[i].getClass().getName();
			// Exact class-name comparison, unlike the instanceof test in getFirstFeedbackListener,
			// so a subclass of FeedbackListener is treated as a custom listener and sets 63 even
			// when logging is disabled. A disabled FeedbackListener and the audit listener add no
			// bits; with no listeners the interest becomes 0.
			if(FeedbackListener.class.getName().equals(className) && enabled) {
				// Assigning 63 rather than ORing is still order-independent, because 63 (0x3F)
				// already contains every bit of 0x11. With only an LMListener the result is 0x11
				// (17); adding any custom listener raises it to 63 whichever comes first.
				newInterest = 63;
			}else if(LMListener.class.getName().equals(className)){
				newInterest = newInterest | 0x11;
			}else if(!"com.ibm.wcm.audit.AuditLogListener".equals(className) &&
					 !FeedbackListener.class.getName().equals(className)){
				//custom listener. listen to everything
				newInterest = 63;
			}
		}
		// This replaces the whole value, so bits added through addLogInterest are lost at the next
		// sync.
		logInterest = newInterest;

		if ( Logger.isTraceEnabled(Logger.EXIT) ) {
			Logger.traceExit(CLASSNAME, METHOD_SYNCLOGINTEREST);
		}
	}

	/**
	 * Recompute the log interest from the currently installed listeners and
	 * the current logging state.
	 */
	public void syncLogInterest() {
		if ( Logger.isTraceEnabled(Logger.ENTRY) ) {
			Logger.traceEntry(CLASSNAME, METHOD_SYNCLOGINTEREST);
		}
		int newInterest=0;
		LogListener[] listeners = LogManager.getInstance().getListeners();
		for(int i=0; i<listeners.length;i++){
			String className = listeners[i].getClass().getName();
			// Same computation as syncLogInterest(boolean), but the feedback listener counts only
			// when isLoggingEnabled() is true at call time. The two copies must be changed
			// together.
			if(FeedbackListener.class.getName().equals(className) && isLoggingEnabled()) { 
				newInterest = 63;
			}else if(LMListener.class.getName().equals(className)){
				newInterest = newInterest | 0x11;
			}else if(!"com.ibm.wcm.audit.AuditLogListener".equals(className) &&
					 !FeedbackListener.class.getName().equals(className)){
				//custom listener. listen to everything
				newInterest = 63;
			}
		}
		logInterest = newInterest;

		if ( Logger.isTraceEnabled(Logger.EXIT) ) {
			Logger.traceExit(CLASSNAME, METHOD_SYNCLOGINTEREST);
		}
	}



	/**
	 * Initialize the settings variables from properties listed in the config/services/FeedbackService.properties
	 * file. This method is called the first time the getInstance method for the LogSettings is called.
	 */
	public void init()
	{
		if ( Logger.isTraceEnabled(Logger.ENTRY) ) {
			Logger.traceEntry(CLASSNAME, METHOD_INIT);
		}
		// Properties are loaded before the LikeMinds listener is added, so the enabled state and
		// custom listeners are set up first.
		loadProperties();
		
		addLikeMindsListenerIfInstalled();
		
		if ( Logger.isTraceEnabled(Logger.EXIT) ) {
			Logger.traceExit(CLASSNAME, METHOD_INIT);
		}
	}

	private void addLikeMindsListenerIfInstalled() {
		// check if Likeminds is installed. If Likeminds is installed,
		// create and start the LM listener.
		try
		{
			// Loaded with this class's loader so the listener resolves in the same loader as
			// LogManager.
			LMListener lmListener = (LMListener) Class.forName("com.ibm.wcp.analysis.event.LMListener", true, getClass().getClassLoader()).newInstance();
			LogManager.getInstance().addListener(lmListener);
		}catch(java.lang.NoClassDefFoundError ncdfe){
			// trace, not installed
			if (Logger.isTraceEnabled(Logger.AUDIT))
				Logger.trace(Logger.AUDIT, CLASSNAME, METHOD_INIT, ncdfe.toString());
		}catch(Exception e){
			// trace, not installed
			if (Logger.isTraceEnabled(Logger.AUDIT))
				Logger.trace(Logger.AUDIT, CLASSNAME, METHOD_INIT, e.toString());
		}
	}

	/**
	 * True when any listener is a FeedbackListener or one of its subclasses.
	 */
	private boolean feedbackListenerIsInstalled() {
		return getFirstFeedbackListener()!=null;
	}

	/**
	 * Loads the properties specified in the config/services/FeedbackService.properties.
	 */
	public void loadProperties() {
		if ( Logger.isTraceEnabled(Logger.ENTRY) ) {
			Logger.traceEntry(CLASSNAME, METHOD_LOAD_PROPERTIES);
		}

		Properties props = new Properties();
		// Seeded defaults survive a missing or unreadable file. Because schemaName is seeded, the
		// "FEEDBACK" default is always overwritten below, even when the file doesn't set it.
		props.setProperty("schemaName","");
		props.setProperty("logBufferSize",new Integer(10000).toString());
		props.setProperty("logWarningLevel",new Integer(75).toString());
        // Load FeedbackService properties
		try {
			if (Logger.isTraceEnabled(Logger.AUDIT))
				Logger.trace(Logger.AUDIT, CLASSNAME, METHOD_LOAD_PROPERTIES, MessageFormat.format(DEBUG_PROP_VALUE, new String[] {
						"Properties file",
						 "config/services/FeedbackService.properties"}));
			// If the resource is absent, getResourceAsStream returns null and load throws; the
			// empty catch keeps the seeded defaults.
			InputStream in = getClass().getClassLoader().getResourceAsStream("config/services/FeedbackService.properties");
			try {
				props.load(in);
			} finally {
				if (in != null) in.close();
			}
		} catch (Exception e) {}
        // Search the start parameters for an initial parameter.
        String strInitParm = props.getProperty("schemaName");
        if ( Logger.isTraceEnabled(Logger.AUDIT) )
            Logger.trace(Logger.AUDIT, CLASSNAME, METHOD_LOAD_PROPERTIES,
                MessageFormat.format(DEBUG_PROP_VALUE, new String[] {"schemaName", strInitParm}));
        if ( strInitParm != null ) {
            // Set local data
            setSchemaName(strInitParm);
        }
        // Search the start parameters for an initial parameter.
		strInitParm = props.getProperty("loggingEnabled");
	        if ( Logger.isTraceEnabled(Logger.AUDIT) )
   	     	Logger.trace(Logger.AUDIT, CLASSNAME, METHOD_LOAD_PROPERTIES,
	        MessageFormat.format(DEBUG_PROP_VALUE, new String[] {"loggingEnabled", strInitParm}));
	        // Only "true", "yes" or "on" (any case, surrounding spaces trimmed) enable logging;
	        // any other value, or no property, disables it. This runs before the custom listeners
	        // below and the LikeMinds listener in init are added, so the interest computed here
	        // doesn't count them until syncLogInterest runs again.
	        if ( strInitParm != null ) {
			strInitParm = strInitParm.trim();
		// Set local data
			if (strInitParm.equalsIgnoreCase("true") || strInitParm.equalsIgnoreCase("yes") || strInitParm.equalsIgnoreCase("on"))
				setLoggingEnabled(true);
			else
				setLoggingEnabled(false);
		} else {
			setLoggingEnabled(false);
		}

		// Search the start parameters for an initial parameter.
		String workManagerProp = props.getProperty("workManager");
		// The "wm/default" default is kept unless the property is present.
		traceSetPropValue("workManager", workManagerProp);
		if (workManagerProp != null) { 
			setWorkManager(workManagerProp);
		}
        //	 Search the start parameters for the database platform
		String dbPlatformProp = props.getProperty("dbPlatform");
		// Without the property, dbPlatform stays null.
		traceSetPropValue("dbPlatform", dbPlatformProp);
		if (dbPlatformProp != null) { 
			setDbPlatform(dbPlatformProp);
		}
			
        // Search the start parameters for an initial parameter.
		strInitParm = props.getProperty("logBufferSize");
            if ( Logger.isTraceEnabled(Logger.AUDIT) )
                Logger.trace(Logger.AUDIT, CLASSNAME, METHOD_LOAD_PROPERTIES,
                    MessageFormat.format(DEBUG_PROP_VALUE, new String[] {"logBufferSize", strInitParm}));

        // Convert parameters to int and set the local data
        int bufferSize;
		try {
            // A missing property makes the constructor throw NumberFormatException, which falls to
            // the default, as does any non-numeric text. This one is seeded above, so only a bad
            // value in the file reaches the catch.
            Integer initParmInteger = new Integer(strInitParm);
            bufferSize = initParmInteger.intValue();
		}catch(Exception e) {
            bufferSize = 10000;
			Logger.trace(Logger.ERROR, CLASSNAME, METHOD_LOAD_PROPERTIES,
				MessageFormat.format(DEBUG_INVALID_PARM, new String[] {"logBufferSize", strInitParm, String.valueOf(bufferSize)}));
       	}
        setBufferSize(bufferSize);

        // Search the start parameters for an initial parameter.
		strInitParm = props.getProperty("logWarningLevel");
        if ( Logger.isTraceEnabled(Logger.AUDIT) )
       			Logger.trace(Logger.AUDIT, CLASSNAME, METHOD_LOAD_PROPERTIES,
       				MessageFormat.format(DEBUG_PROP_VALUE, new String[] {"logWarningLevel", strInitParm}));

        // Convert parameters to int and set the local data
        int bufferWarn;
		try {
			// Seeded above as 75, so the catch handles only a bad value from the file.
			Integer initParmInteger = new Integer(strInitParm);
			bufferWarn = initParmInteger.intValue();
		}catch (Exception e) {
           bufferWarn = 75;
			Logger.trace(MessageFormat.format(DEBUG_INVALID_PARM, new String[] {"logWarningLevel", strInitParm, String.valueOf(bufferWarn)}));
     	}
        setBufferWarn(bufferWarn);

        // Search the start parameters for an initial parameter.
		strInitParm = props.getProperty("settingsRefreshInterval");
		 if ( Logger.isTraceEnabled(Logger.AUDIT) )
                Logger.trace(Logger.AUDIT, CLASSNAME, METHOD_LOAD_PROPERTIES,
                    MessageFormat.format(DEBUG_PROP_VALUE, new String[] {"settingsRefreshInterval", strInitParm}));

        // Convert parameters to long and set the local data
        long refreshInterval;
		try {
        // Not seeded; absent or invalid values fall back to 30000 ms.
        Long initParmLong = new Long(strInitParm);
        refreshInterval = initParmLong.longValue();
		}catch (Exception e) {
			refreshInterval = 30000;
			Logger.trace(MessageFormat.format(DEBUG_INVALID_PARM, new String[] {"settingsRefreshInterval", strInitParm, String.valueOf(refreshInterval)}));
		}
        setRefreshInterval(refreshInterval);

        // Search the start parameters for an initial parameter.
		strInitParm = props.getProperty("requestFlushInterval");

		 if ( Logger.isTraceEnabled(Logger.AUDIT) )
                Logger.trace(Logger.AUDIT, CLASSNAME, METHOD_LOAD_PROPERTIES,
                    MessageFormat.format(DEBUG_PROP_VALUE, new String[] {"requestFlushInterval", strInitParm}));

        // Convert parameters to int and set the local data
        int flushInterval;
		try {
			// Not seeded; absent or invalid values fall back to 10000 ms.
			Integer initParmInteger = new Integer(strInitParm);
			flushInterval = initParmInteger.intValue();
		}catch (Exception e) {
			flushInterval = 10000;
			Logger.trace(MessageFormat.format(DEBUG_INVALID_PARM, new String[] {"requestFlushInterval", strInitParm, String.valueOf(flushInterval)}));
		}
        setFlushInterval(flushInterval);

        // Search the start parameters for an initial parameter.
		strInitParm = props.getProperty("inactiveListenerInterval");
		if ( Logger.isTraceEnabled(Logger.AUDIT) )
				Logger.trace(Logger.AUDIT, CLASSNAME, METHOD_LOAD_PROPERTIES,
					MessageFormat.format(DEBUG_PROP_VALUE, new String[] {"inactiveListenerInterval", strInitParm}));

        // Convert parameters to int and set the local data
        int inactiveInterval;
		try {
               // Not seeded; absent or invalid values fall back to 120000 ms.
               Integer initParmInteger = new Integer(strInitParm);
               inactiveInterval = initParmInteger.intValue();
		}catch (Exception e) {
			inactiveInterval = 120000;
			// Unlike the AUDIT traces, this ERROR trace isn't guarded by isTraceEnabled.
			Logger.trace(Logger.ERROR, CLASSNAME, METHOD_LOAD_PROPERTIES,
				MessageFormat.format(DEBUG_INVALID_PARM, new String[] {"inactiveListenerInterval", strInitParm, String.valueOf(inactiveInterval)}));
		}
		setInactiveDelay(inactiveInterval);

        // Search the start parameters for an initial parameter.
		strInitParm = props.getProperty("reportServer");
		if ( Logger.isTraceEnabled(Logger.AUDIT) )
				Logger.trace(Logger.AUDIT, CLASSNAME, METHOD_LOAD_PROPERTIES,
					MessageFormat.format(DEBUG_PROP_VALUE, new String[] {"reportServer", strInitParm}));

        // Set local data
		reportServer = strInitParm;
		// An absent reportServer property sets null, replacing the LogConstants default.
		setReportServer(reportServer);

        // Search the start parameters for an initial parameter.
		strInitParm = props.getProperty("reportSSL");
		if ( Logger.isTraceEnabled(Logger.AUDIT) )
				Logger.trace(Logger.AUDIT, CLASSNAME, METHOD_LOAD_PROPERTIES,
					MessageFormat.format(DEBUG_PROP_VALUE, new String[] {"reportSSL", strInitParm}));

        // Convert parameter to boolean and set the local data
		try {
			// Boolean.valueOf gives true only for "true" in any case; an absent or other value
			// yields false, not LogConstants.SS_DEF_RPT_SSL.
			isSSL = Boolean.valueOf(strInitParm).booleanValue();
		}catch (Exception e) {
			isSSL = LogConstants.SS_DEF_RPT_SSL;
			Logger.trace(MessageFormat.format(DEBUG_INVALID_PARM, new String[] {"reportSSL", strInitParm, String.valueOf(isSSL)}));
        }
        setReportSSL(isSSL);
		
        // Search the start parameters for an initial parameter.
        // custom listener class names.
		strInitParm = props.getProperty("logListeners");

		if ( Logger.isTraceEnabled(Logger.AUDIT) )
				Logger.trace(Logger.AUDIT, CLASSNAME, METHOD_LOAD_PROPERTIES,
					MessageFormat.format(DEBUG_PROP_VALUE, new String[] {"logListeners", strInitParm}));

		if ( strInitParm != null ) {
			// Names are separated by semicolons. Empty tokens are skipped, but tokens aren't
			// trimmed, so a space next to a semicolon becomes part of the class name.
			StringTokenizer parser = new StringTokenizer(strInitParm, ";");
			while (parser.hasMoreTokens()) {
				String className = parser.nextToken();
				try {
					// Each class needs a public no-argument constructor and must implement
					// LogListener. A failure for one name is logged, and loading continues with
					// the next name.
					LogListener logListener = (LogListener)  Class.forName(className, true, getClass().getClassLoader()).newInstance();
					LogManager.getInstance().addListener(logListener);
				} catch (Exception e) {
					Logger.trace(Logger.ERROR, CLASSNAME, METHOD_LOAD_PROPERTIES,
							 MessageFormat.format(DEBUG_CLASS_ERROR, new String[] {className}));
				}
			}
		}
		if ( Logger.isTraceEnabled(Logger.EXIT) ) {
			Logger.traceExit(CLASSNAME, METHOD_LOAD_PROPERTIES);
		}
	}

	/**
	 * @param propName the property's name
	 * @param propValue the property's value
	 */
	private void traceSetPropValue(String propName, String propValue) {
		if (Logger.isTraceEnabled(Logger.AUDIT))
			Logger.trace(Logger.AUDIT, CLASSNAME, METHOD_LOAD_PROPERTIES, MessageFormat.format(DEBUG_PROP_VALUE, new String[] {
					propName,
					propValue}));
	}
	
	
	/**
	 * Return the name of the work manager JNDI, configurable via the FeedbackService.properties file.
	 *
	 * @return	The work manager JNDI
	 */
	public String getWorkManager()
	{
		traceEntryExit("getWorkManager", workManager);

		return workManager;
	}

	/**
	 * Set the name of the work manager JNDI.
	 *
	 * @param workManagerJndi		The work manager JNDI, specified via service property in FeedbackService.properties
	 */
	public void setWorkManager(String workManagerJndi)
	{
		traceEntry("setWorkManager", workManagerJndi);

		workManager = workManagerJndi;

		traceExit("setWorkManager");
	}

	/**
	 * Return the name of the database platform, configurable via the FeedbackService.properties file.
	 *
	 * @return	The database platform
	 */
	public String getDBPlatform()
	{
		traceEntryExit("getDBPlatform", dbPlatform);

		return dbPlatform;
	}

	/**
	 * Set the name of the database platform.
	 *
	 * @param dbPlatform		The database platform, specified via service property in FeedbackService.properties
	 */
	public void setDbPlatform(String dbPlatform)
	{
		traceEntry("setDBPlatform", dbPlatform);

		this.dbPlatform = dbPlatform;

		traceExit("setDBPlatform");
	}

}//end LogSettings class
