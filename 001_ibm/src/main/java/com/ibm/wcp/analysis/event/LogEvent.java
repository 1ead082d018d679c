package com.ibm.wcp.analysis.event;

import com.ibm.wcm.utils.Logger;

import java.io.Serializable;
import java.util.Date;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Base class of the events built from a visitor request. Listeners handle the event later, on
 * their own threads, so every value is copied from the request when the event is built and the
 * request itself is not kept.
 */
public abstract class LogEvent extends Event implements Serializable {

	/** Request attribute holding the id shared by all events of one request */
	private static final String REQUEST_ID = "wcp.feedback.requestid";

	/** Last request id handed out */
	private static int lastRequestId = 0;

	private Integer requestId;
	private String sessionId;
	private Cookie[] cookies;
	private String queryString;
	private String referrer;
	private String ipAddress;
	private String protocol;
	private String url;
	private String userAgent;
	private String user;
	private Date timestamp;

	/** Fully qualified class name - for trace */
	private static String CLASSNAME = null;

	/** Method names - for trace */
	private static final String METHOD_CTOR = "LogEvent";

	/** String constants - for trace */
	private static final String STRING_REQUESTID = "Request id = ";
	private static final String STRING_SESSIONID = "; Session id = ";
	private static final String STRING_URL = "; URL = ";
	private static final String STRING_USER = "; User = ";

	/**
	 * Copies the request data. The first event of a request gives the request a new id; later
	 * events of the same request take that id, so they are stored together.
	 * @param request the request
	 */
	protected LogEvent(HttpServletRequest request) {
		if (CLASSNAME == null)
			CLASSNAME = LogEvent.class.getName();
		if (Logger.isTraceEnabled(Logger.ENTRY))
			Logger.traceEntry(CLASSNAME, METHOD_CTOR, request);

		requestId = (Integer) request.getAttribute(REQUEST_ID);
		if (requestId == null) {
			requestId = nextRequestId();
			request.setAttribute(REQUEST_ID, requestId);
		}
		sessionId = request.getSession(true).getId();
		cookies = request.getCookies();
		queryString = request.getQueryString();
		referrer = request.getHeader("Referer");
		ipAddress = request.getRemoteAddr();
		protocol = request.getScheme();
		url = request.getRequestURI();
		userAgent = request.getHeader("User-Agent");
		user = request.getRemoteUser();
		timestamp = new Date();

		if (Logger.isTraceEnabled(Logger.EXIT))
			Logger.traceExit(CLASSNAME, METHOD_CTOR);
	}

	private static synchronized Integer nextRequestId() {
		return new Integer(++lastRequestId);
	}

	public Integer getRequestId() {
		return requestId;
	}

	public String getSessionId() {
		return sessionId;
	}

	/** Whether the cookies of the request are stored with it */
	public boolean logCookies() {
		return true;
	}

	public Cookie[] getCookies() {
		return cookies;
	}

	/** Whether the query parameters of the request are stored with it */
	public boolean logQueryParms() {
		return true;
	}

	public String getQueryString() {
		return queryString;
	}

	/** Whether the query parameters of the referring page are stored with the request */
	public boolean logReferralParms() {
		return true;
	}

	/** The Referer header, or null */
	public String getReferrer() {
		return referrer;
	}

	public String getIPAddress() {
		return ipAddress;
	}

	/** The scheme of the request URL, e.g. "http" */
	public String getProtocol() {
		return protocol;
	}

	/** The request URI: the path, without host or query */
	public String getUrl() {
		return url;
	}

	public String getUserAgent() {
		return userAgent;
	}

	/** The authenticated user, or null */
	public String getUser() {
		return user;
	}

	/** When the event was built */
	public Date getTimestamp() {
		return timestamp;
	}

	public String toString() {
		return STRING_REQUESTID + requestId + STRING_SESSIONID + sessionId + STRING_URL + url + STRING_USER + user;
	}
}
