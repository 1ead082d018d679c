package com.ibm.wcp.analysis.event;

import com.ibm.wcm.utils.Logger;
import com.ibm.wcp.analysis.external.parser.WsaConstants;
import com.ibm.wcp.analysis.util.LogUtils;

import java.util.Vector;

/**
 * A PageViewRecord encapsulates information about a page view.
 * The JavaDoc for this class has been written in javadoc "document comment"
 * format, so it may be processed by the javadoc documentation tool.
 */

public class PageViewRecord implements LogRecord 
{
    // variables
    private Vector tokens;

    // used for displaying messages
    private static String CLASSNAME = null;

    // These constants are used when Logging calls to trace
    private static final String METHOD_CTOR = "PageViewRecord";
    private static final String METHOD_INIT = "initialize";
    private static final String METHOD_GETTOKENS = "getTokens";
    private static final String COPYRIGHT = "Licensed Materials - Property of Sample Works\n\n5724-B88\n\n\u00a9 Copyright Sample Works Ltd.  2001, 2002";

    /**
     * Constructs a new record from a LogEvent object.
     * @param evt The LogEvent object.
     */
    public PageViewRecord(LogEvent evt)
    {
        // set the name of this class on the 1st time
        if (CLASSNAME == null)
        {
            // CLASSNAME is static, so the class name found for the first instance built is used in
            // trace output for every later instance.
            CLASSNAME = this.getClass().getName();
        }		

        if (Logger.isTraceEnabled(Logger.ENTRY)) 
        {
            Logger.traceEntry(CLASSNAME, METHOD_CTOR);
        }

        // Initialize members
        initialize(evt);

        if (Logger.isTraceEnabled(Logger.EXIT)) 
        {
            Logger.traceExit(CLASSNAME, METHOD_CTOR);
        }
    }

    /**
     * Initialize the record.
     */
    private void initialize(LogEvent evt)
    {
        if (Logger.isTraceEnabled(Logger.ENTRY)) 
        {
            Logger.traceEntry(CLASSNAME, METHOD_INIT);
        }

        // A new vector is made for each record. Tokens are added in a fixed order: IP address,
        // protocol, URL, referrer parts, user agent, user, timestamp, session id. The referrer,
        // user and session id tokens are left out when their value is null; the others are always
        // added.
        tokens = new Vector();

        // IP address
        tokens.add(LogUtils.createToken(WsaConstants.FID_IPADDRESS, evt.getIPAddress()));

        // protocol
        tokens.add(LogUtils.createToken(WsaConstants.FID_RESOURCE_STEM_PROTOCOL, evt.getProtocol()));

        // URL
        tokens.add(LogUtils.createToken(WsaConstants.FID_RESOURCE_STEM_RESOURCE, evt.getUrl()));

        int end;
        // referrer
        String referrer = evt.getReferrer();
        if (referrer != null)
        {
            int colon = referrer.indexOf(':');
            // indexOf returns -1 when there is no "//", which makes beginIndex 1. The host check
            // below relies on that value.
            int beginIndex = referrer.indexOf("//")+2;
            int slash = referrer.indexOf('/', beginIndex);
            int pathBegin = 0;
            int length = referrer.length();
            // protocol
            if (colon > 0)
            {
                tokens.add(LogUtils.createToken(WsaConstants.FID_REFERRAL_STEM_PROTOCOL, referrer.substring(0, colon)));
            }
            // host name, only when the referrer contains "//"
            if (beginIndex != 1)
            {
                if (slash == -1 && length > beginIndex)
                {
                    slash = length; // referrer has no path, use length as the end
                }
                if (slash > beginIndex)
                {
                    tokens.add(LogUtils.createToken(WsaConstants.FID_REFERRAL_STEM_HOST, referrer.substring(beginIndex, slash)));
                }
                if (slash != -1)
                {
                    pathBegin = slash;
                }
            }
            // path
            end = referrer.indexOf('?', pathBegin);
            if (end == -1)
            {
                end = referrer.length();
            }
            tokens.add(LogUtils.createToken(WsaConstants.FID_REFERRAL_STEM_RESOURCE, referrer.substring(pathBegin, end)));
        }

        // user agent
        tokens.add(LogUtils.createToken(WsaConstants.FID_AGENT, evt.getUserAgent()));

        // user
        String user = evt.getUser();
        if (user != null)
        {
            tokens.add(LogUtils.createToken(WsaConstants.FID_USERID, user));
        }

        // timestamp
        tokens.add(LogUtils.createDateTimeToken(WsaConstants.FID_DATETIME, evt.getTimestamp()));

        // session id
        String sessionId = evt.getSessionId();
        if (sessionId != null)
        {
            tokens.add(LogUtils.createToken(WsaConstants.FID_SESSION_ID, sessionId));
        }

        if (Logger.isTraceEnabled(Logger.EXIT)) 
        {
            Logger.traceExit(CLASSNAME, METHOD_INIT);
        }
    }

    /**
     * Retrieves the record contents in the general Analysis format.
     * @return The vector of the resultant Analysis WSA tokens.
     */
    public Vector getTokens()
    {
        if (Logger.isTraceEnabled(Logger.ENTRYEXIT)) 
        {
            Logger.traceEntry(CLASSNAME, METHOD_GETTOKENS);
            Logger.traceExit(CLASSNAME, METHOD_GETTOKENS, tokens);
        }
        // The live vector is returned, not a copy, so changes made by the caller change this
        // record.
        return tokens;
    }
}
