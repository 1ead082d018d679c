package com.ibm.wcp.analysis.event;

import com.ibm.wcm.utils.Logger;
import com.ibm.wcp.analysis.external.parser.WsaConstants;
import com.ibm.wcp.analysis.util.LogUtils;
import com.ibm.wcp.runtime.feedback.sa.external.parser.WsaParsedField;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpUtils;

/**
 * RequestCache stores the records of a request.
 * The JavaDoc for this class has been written in javadoc "document comment"
 * format, so it may be processed by the javadoc documentation tool.
 */
public class RequestCache
{
    // variables
    private Integer requestId = null;
        
    /**
     * Created in the constructor and never replaced, so it is never null. clear empties it in
     * place.
     */
    private Vector recs = null;
    private long lastUpdate = 0;  // zero until a record is added; RecordMonitor never flushes such a cache
    /**
     * The cookie, query and referral tokens stay null until they are set, and clear does not reset
     * them.
     */
    private WsaParsedField cookieToken = null;
    private WsaParsedField queryParms = null;
    private WsaParsedField referralParms = null;

    // used for displaying messages
    private static String CLASSNAME = null;
    
    // These constants are used when Logging calls to trace
    private static final String METHOD_CTOR = "SSRequestCache";
    private static final String METHOD_GETID = "getRequestId";
    private static final String METHOD_SETID = "setRequestId";
    private static final String METHOD_ADDRECORD = "addRecord";
    private static final String METHOD_GETRECORDS = "getRecords";
    private static final String METHOD_GETLASTUPDATED = "getLastUpdated";
    private static final String METHOD_GETCOOKIES = "getCookies";
    private static final String METHOD_SETCOOKIES = "setCookies";
    private static final String METHOD_GETQUERYPARMS = "getQueryParms";
    private static final String METHOD_SETQUERYPARMS = "setQueryParms";
    private static final String METHOD_GETREFERRALPARMS = "getReferralParms";
    private static final String METHOD_SETREFERRALPARMS = "setReferralParms";
    private static final String METHOD_PARSEPARMS = "parseParms";
    private static final String METHOD_CLEAR = "clear";
    private static final String METHOD_TOSTRING = "toString";
    
    // These constants are used by toString.
    private static final String STRING_REQUESTID = "Request id = ";
    private static final String STRING_RECS = "; Records = ";

    private static final String COPYRIGHT = "Licensed Materials - Property of Sample Works\n\n5724-B88\n\n\u00a9 Copyright Sample Works Ltd.  2001, 2002";

    /**
     * Constructs a new RequestCache instance and initializes the record vector.
     */
    public RequestCache()
    {
        // set the name of this class on the 1st time
        if (CLASSNAME == null)
        {
            CLASSNAME = this.getClass().getName();
        }

        // trace entry
        if (Logger.isTraceEnabled(Logger.ENTRY))
        {
            Logger.traceEntry(CLASSNAME, METHOD_CTOR);
        }

        recs = new Vector();

        if (Logger.isTraceEnabled(Logger.EXIT))
        {
            Logger.traceExit(CLASSNAME, METHOD_CTOR);
        }
    }

    /**
     * Gets the request id for this request cache.
     */
    public Integer getRequestId()
    {
        if (Logger.isTraceEnabled(Logger.ENTRYEXIT))
        {
            Logger.traceEntry(CLASSNAME, METHOD_GETID);
            Logger.traceExit(CLASSNAME, METHOD_GETID, requestId);
        }

        return requestId;
    }

    /**
     * Sets the request id for this request cache.
     */
    public void  setRequestId(Integer requestId)
    {
        // trace entry
        if (Logger.isTraceEnabled(Logger.ENTRY))
        {
            Logger.traceEntry(CLASSNAME, METHOD_SETID, requestId);
        }

        this.requestId = requestId;

        if (Logger.isTraceEnabled(Logger.EXIT))
        {
            Logger.traceExit(CLASSNAME, METHOD_SETID);
        }
    }

    /**
     * Adds an Object to the record cache and updates the last update time stamp.
     * @param record the record to be added to the record cache
     */
    public void addRecord(Object record)
    {
        // trace entry
        if (Logger.isTraceEnabled(Logger.ENTRY))
        {
            Logger.traceEntry(CLASSNAME, METHOD_ADDRECORD, record);
        }

        // Each added record moves lastUpdate forward, so RecordMonitor flushes a cache only after
        // it has been idle longer than the flush interval. The timestamp uses the same millisecond
        // clock as System.currentTimeMillis, which the monitor compares it against.
        recs.addElement(record);

        // update last update timestamp
        lastUpdate = new Date().getTime();

        if (Logger.isTraceEnabled(Logger.EXIT))
        {
            Logger.traceExit(CLASSNAME, METHOD_ADDRECORD);
        }
    }

    /**
     * Returns the records vector.
     * @return The Vector containing the Analysis records assigned to this cached instance.
     */
    protected Vector getRecords()
    {
        if (Logger.isTraceEnabled(Logger.ENTRYEXIT))
        {
            Logger.traceEntry(CLASSNAME, METHOD_GETRECORDS);
            Logger.traceExit(CLASSNAME, METHOD_GETRECORDS, recs.toString());
        }

        // The live vector is returned, so changes made by the caller affect this cache.
        return recs;
    }

    /**
     * Gets the time stamp of the most recently added record.
     * @return The timestamp of the most recent record added to this request.
     */
    protected long getLastUpdated()
    {
        if (Logger.isTraceEnabled(Logger.ENTRYEXIT)) 
        {
            Logger.traceEntry(CLASSNAME, METHOD_GETLASTUPDATED);
            Logger.traceExit(CLASSNAME, METHOD_GETLASTUPDATED, new Long(lastUpdate));
        }
        
        return lastUpdate;
    }

    /**
     * Returns the cookies of the request.
     * @return The cookies in a KVP AnalysisToken.
     */
    protected WsaParsedField getCookies()
    {
        if (Logger.isTraceEnabled(Logger.ENTRYEXIT))
        {
            Logger.traceEntry(CLASSNAME, METHOD_GETCOOKIES);
            Logger.traceExit(CLASSNAME, METHOD_GETCOOKIES, cookieToken);
        }
        return cookieToken;
    }

    /**
     * Sets the cookies for the request.
     * @param cookies An array of Cookie objects representing cookies sent with the HttpServletRequest.
     */
    protected void setCookies(Cookie[] cookies)
    {
        if (Logger.isTraceEnabled(Logger.ENTRY)) 
        {
            Logger.traceEntry(CLASSNAME, METHOD_SETCOOKIES, cookies);
        }

        String keyname;
        String[] values;
        // A null or empty array leaves any earlier cookie token in place.
        if (cookies != null && cookies.length > 0)
        {
            keyname = cookies[0].getName();
            values = new String[] {cookies[0].getValue()};

            // The first cookie creates the token. Each later cookie is appended as its own pair
            // with a single value, in array order, with duplicate names included.
            cookieToken = LogUtils.createKVPToken(WsaConstants.FID_COOKIE, keyname, values);
            for (int x=1; x<cookies.length; x++)
            {
                keyname = cookies[x].getName();
                values = new String[] {cookies[x].getValue()};
                LogUtils.appendKVPToken(cookieToken, keyname, values);
            }
        }
        if (Logger.isTraceEnabled(Logger.EXIT))
        {
            Logger.traceExit(CLASSNAME, METHOD_SETCOOKIES);
        }
    }

    /**
     * Returns the query parms of the request.
     * @return The query parms in a KVP AnalysisToken.
     */
    protected WsaParsedField getQueryParms()
    {
        if (Logger.isTraceEnabled(Logger.ENTRYEXIT))
        {
            Logger.traceEntry(CLASSNAME, METHOD_GETQUERYPARMS);
            Logger.traceExit(CLASSNAME, METHOD_GETQUERYPARMS, queryParms);
        }
        return queryParms;
    }

    /**
     * Sets the query parms for the request, parsing the query parms and setting the AnalysisToken
     * once the query parms have been parsed.
     * @param parmString The raw query string.
     */
    protected void setQueryParms(String parmString)
    {
        if (Logger.isTraceEnabled(Logger.ENTRY)) 
        {
            Logger.traceEntry(CLASSNAME, METHOD_SETQUERYPARMS, parmString);
        }
        // A null string keeps the previous token, but a string that parses to no pairs sets the
        // token to null.
        if (parmString != null)
        {
            queryParms = parseParms(parmString);
            if (queryParms != null)
            {
                // parseParms creates the token with type 0, so the type is overwritten here after
                // parsing. setReferralParms follows the same pattern with its own type.
                queryParms.type = WsaConstants.FID_RESOURCE_QUERY;
            }
        }
        if (Logger.isTraceEnabled(Logger.EXIT)) 
        {
            Logger.traceExit(CLASSNAME, METHOD_SETQUERYPARMS);
        }
    }

    /**
     * Gets the referral parms of the request.
     * @return The referral parms in a KVP AnalysisToken.
     */
    protected WsaParsedField getReferralParms()
    {
        if (Logger.isTraceEnabled(Logger.ENTRYEXIT))
        {
            Logger.traceEntry(CLASSNAME, METHOD_GETREFERRALPARMS);
            Logger.traceExit(CLASSNAME, METHOD_GETREFERRALPARMS, referralParms);
        }
        return referralParms;
    }

    /**
     * Sets the referral parms for the request, parsing the parms and setting the AnalysisToken
     * once the parms has been parsed.
     * @param parmString The raw referral parm string.
     */
    protected void setReferralParms(String parmString)
    {
        // trace entry
        if (Logger.isTraceEnabled(Logger.ENTRY))
        {
            Logger.traceEntry(CLASSNAME, METHOD_SETREFERRALPARMS, parmString);
        }

        if (parmString != null)
        {
            referralParms = parseParms(parmString);
            if (referralParms != null)
            {
                referralParms.type = WsaConstants.FID_REFERRAL_QUERY;
            }
        }

        if (Logger.isTraceEnabled(Logger.EXIT))
        {
            Logger.traceExit(CLASSNAME, METHOD_SETREFERRALPARMS);
        }
    }

    /**
     * Parses the parm string and sets the AnalysisToken.  The return value should
     * be assigned to an instance of AnalysisToken.
     * @param parmString The raw parm string (referral or query).
     * @return An AnalysisToken holding the KVP data or null if there is no data to parse.
     */
    private WsaParsedField parseParms(String parmString)
    {
        // trace entry
        if (Logger.isTraceEnabled(Logger.ENTRY))
        {
            Logger.traceEntry(CLASSNAME, METHOD_PARSEPARMS, parmString);
        }

        WsaParsedField parmToken = null;  // keyValue holds the AnalysisField for this method's tokens

        // attempt to parse the parms
        Hashtable parms = null;
        if (parmString != null)
        {
            // parseQueryString decodes '+' and %xx escapes and collects repeated keys into one
            // String array; for example, "a=1&b=2&a=3" gives a -> {"1","3"} and b -> {"2"}. It
            // throws IllegalArgumentException on a malformed string, and that exception is not
            // caught here.
            parms = HttpUtils.parseQueryString(parmString);
        }

        // An empty table leaves parmToken null, and callers store that null as is.
        if (parms != null && parms.size() > 0)
        {
            String keyName;
            String[] values;
            // Hashtable key order is unspecified, so the pair order in the token can differ from
            // the order in the query string.
            Enumeration keys = parms.keys();

            // The parms hashtable contains one or more kvps. The kvps
            // are used to create the AnalysisToken.
            while (keys.hasMoreElements())
            {
                keyName = (String) keys.nextElement();
                values = (String[]) parms.get(keyName);

                if (parmToken == null)
                {
                    // The first pair creates the token with type 0. Both callers then overwrite
                    // the type.
                    parmToken = LogUtils.createKVPToken(0, keyName, values);
                }
                else
                {
                    parmToken = LogUtils.appendKVPToken(parmToken, keyName, values);
                }
            }
        }

        if (Logger.isTraceEnabled(Logger.EXIT))
        {
            Logger.traceExit(CLASSNAME, METHOD_PARSEPARMS, parmToken);
        }
        return parmToken;
    }

    /**
     * Clears the data associated with the cache.
     */
    protected void clear()
    {
        if (Logger.isTraceEnabled(Logger.ENTRY)) 
        {
            Logger.traceEntry(CLASSNAME, METHOD_CLEAR);
        }

        // Only the request id, records and timestamp are reset. With lastUpdate at 0, the monitor
        // will not flush this cache until a record is added again.
        requestId = null;
        recs.clear();
        lastUpdate = 0;
        
        if (Logger.isTraceEnabled(Logger.EXIT)) 
        {
            Logger.traceExit(CLASSNAME, METHOD_CLEAR);
        }
    }


    /**
     * Returns the contents of this instance.
     * @return String containing the contents of this instance.
     */
    public String toString()
    {
        // trace entry
        if (Logger.isTraceEnabled(Logger.ENTRY))
        {
            Logger.traceEntry(CLASSNAME, METHOD_TOSTRING);
        }

        String result = "";

        // A null request id prints as "null".
        result = result +
                STRING_REQUESTID + requestId +
                STRING_RECS + recs;

        if (Logger.isTraceEnabled(Logger.EXIT))
        {
            Logger.traceExit(CLASSNAME, METHOD_TOSTRING, result);
        }
        return result;
    }
}
