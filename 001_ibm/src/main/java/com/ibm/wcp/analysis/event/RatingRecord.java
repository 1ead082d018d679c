package com.ibm.wcp.analysis.event;

import com.ibm.wcm.utils.Logger;
import com.ibm.wcp.analysis.util.LogUtils;
import com.ibm.wcp.runtime.feedback.sa.external.parser.WsaParsedField;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A RatingRecord encapsulates information about a rating.
 * The JavaDoc for this class has been written in javadoc "document comment"
 * format, so it may be processed by the javadoc documentation tool.
 */
public class RatingRecord implements LogRecord 
{
    // variables
    private Vector tokens = null;

    // used for displaying messages
    private static String CLASSNAME = null;

    // These constants are used when Logging calls to trace
    private static final String METHOD_CTOR = "RatingRecord";
    private static final String METHOD_INIT = "initialize";
    private static final String METHOD_GETTOKENS = "getTokens";

    // These constants are used with messages
    private static final String EXCEPT_DATA_INVALID = "Rating data is invalid.";

    private static final String COPYRIGHT = "Licensed Materials - Property of Sample Works\n\n5724-B88\n\n\u00a9 Copyright Sample Works Ltd.  2001, 2002";

    /**
     * Constructs a new rating record with a rating data object.
     * @param evt The rating data event object.
     */
    public RatingRecord(RatingEvent evt)
    {
        // set the name of this class the 1st time
        if (CLASSNAME == null)
        {
            CLASSNAME = this.getClass().getName();
        }		

        if (Logger.isTraceEnabled(Logger.ENTRY)) 
        {
            Logger.traceEntry(CLASSNAME, METHOD_CTOR, evt);
        }

        // initialize members
        initialize(evt);

        if (Logger.isTraceEnabled(Logger.EXIT)) 
        {
            Logger.traceExit(CLASSNAME, METHOD_CTOR);
        }
    }

    /**
     * Initialize the members.
     */
    private void initialize(RatingEvent evt)    
    {
        if (Logger.isTraceEnabled(Logger.ENTRY)) 
        {
            Logger.traceEntry(CLASSNAME, METHOD_INIT);
        }

        // The record always holds exactly one token: the key-value token built below, which
        // carries the rating and every extra pair.
        tokens = new Vector();

        // 85    KVP rating token

        int tokenType = 85;
        String keyname = "wcpRating";
        // The rating goes in as a one-element array; for example, 4 becomes {"4"}.
        String[] values = new String[]{new Integer(evt.getRating()).toString()};

        WsaParsedField rating = LogUtils.createKVPToken(tokenType, keyname, values);
        
        // continue with resource info data
        ResourceInfo resourceInfo = evt.getResourceInfo();
        // The resource id and collection are appended only when non-null. With no resource info,
        // the token holds just the rating pair plus any rating data.
        if (resourceInfo != null)
        {
            String resId = resourceInfo.getResourceId();
            if (resId != null)
            {
                keyname = "wcpRatingResId";
                values = new String[]{resId};
                LogUtils.appendKVPToken(rating, keyname, values);
            }
            String collection = resourceInfo.getCollectionName();
            if (collection != null)
            {
                keyname = "wcpRatingCollection";
                values = new String[]{collection};
                LogUtils.appendKVPToken(rating, keyname, values);
            }
        }
        
        Hashtable ratingData = evt.getRatingData();
        if (ratingData != null)
        {
            String key;
            // Hashtable enumeration order is unspecified, so the order of the appended pairs can
            // vary between runs.
            Enumeration keys = ratingData.keys();
            while (keys.hasMoreElements())
            {
                // Keys must be Strings. Any other key type throws ClassCastException here, outside
                // the try blocks.
                key = (String) keys.nextElement();
                // Reset so that a failed conversion cannot reuse the previous key's values.
                values = null;
                try
                {
                    // A String[] is tried first. A plain String throws ClassCastException and is
                    // wrapped in a one-element array below.
                    values = (String[]) ratingData.get(key);
                }
                catch (ClassCastException cce)
                {
                    // not a String array, check if it is a single String
                    try
                    {
                        values = new String[]{(String) ratingData.get(key)};
                    }
                    catch (Exception e)
                    {
                        // neither a String nor String[] -> improper object type
                        if (Logger.isTraceEnabled(Logger.ERROR)) 
                        {
                            Logger.trace(Logger.ERROR, CLASSNAME, METHOD_INIT, EXCEPT_DATA_INVALID);
                        }
                    }
                }
                // A value of any other type is logged as invalid and only that key is skipped; the
                // remaining keys are still appended.
                if (values != null)
                {
                    LogUtils.appendKVPToken(rating, key, values);
                }
            }
        }

        tokens.add(rating);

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
        
        return tokens;
    }
}
