package com.ibm.wcp.analysis.event;

import com.ibm.wcm.utils.Logger;

import java.io.Serializable;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * A RatingEvent encapsulates information about a RatingEvent.
 * The JavaDoc for this class has been written in javadoc "document comment"
 * format, so it may be processed by the javadoc documentation tool.
 */

public class RatingEvent extends LogEvent implements Serializable
{
    // variables
    private ResourceInfo resourceInfo;
    /**
     * No range is checked; any int is accepted and later logged as its decimal string.
     */
    private int rating;
    /**
     * May be null. RatingRecord reads each value as a String[] or a String and skips other types.
     * Because the event is Serializable, serializing it also serializes resourceInfo and this
     * table, so they and their contents must be serializable.
     */
    private Hashtable ratingData;

    // used for displaying messages
    private static String CLASSNAME = null;

    // These constants are used when Logging calls to trace
    private static final String METHOD_CTOR = "RatingEvent";
    private static final String METHOD_GETRESOURCEINFO = "getResourceInfo";
    private static final String METHOD_SETRESOURCEINFO = "setResourceInfo";
    private static final String METHOD_GETRATING = "getRating";
    private static final String METHOD_SETRATING = "setRating";
    private static final String METHOD_GETRATINGDATA = "getRatingData";

    // These constants are used by toString.
    private static final String STRING_RESOURCE = "; Resource info = ";
    private static final String STRING_RATING = "; Rating = ";

    private static final String COPYRIGHT = "Licensed Materials - Property of Sample Works\n\n5724-B88\n\n\u00a9 Copyright Sample Works Ltd.  2001, 2002";

    /**
     * Constructs a new RatingEvent object without additional rating data.
     * @param request The servlet request that generated this event.
     * @param resourceInfo the ResourceInfo object for the record.
     * @param rating the rating value represented by the event
     */
    public RatingEvent(HttpServletRequest request, ResourceInfo resourceInfo,
                       int rating)
    {
        // Passes null rating data, which RatingRecord treats as having no extra pairs.
        this(request, resourceInfo, rating, null);
    }

    
    /**
     * Constructs a new RatingEvent object.
     * @param request The servlet request that generated this event.
     * @param resourceInfo the ResourceInfo object for the record.
     * @param rating the rating value represented by the event
     * @param ratingData the name-value pairs in a Hashtable that represents additional log data associated with the rating
     */
    public RatingEvent(HttpServletRequest request, ResourceInfo resourceInfo, int rating, Hashtable ratingData)
    {
        super(request);

        // set the name of this class on the 1st time
        if (CLASSNAME == null)
        {
            CLASSNAME = this.getClass().getName();
        }		

        if (Logger.isTraceEnabled(Logger.ENTRY)) 
        {
            // The int is passed as a String so that it fits the Object array given to the trace.
            Logger.traceEntry(CLASSNAME, METHOD_CTOR, new Object[]{request, resourceInfo, Integer.toString(rating)});
        }

        // initialize
        this.resourceInfo = resourceInfo;
        this.rating = rating;
        // The table is kept by reference, so entries the caller adds after construction are still
        // seen by getRatingData and by any RatingRecord built later.
        this.ratingData = ratingData;

        if (Logger.isTraceEnabled(Logger.EXIT)) 
        {
            Logger.traceExit(CLASSNAME, METHOD_CTOR);
        }
    }


    /**
     * Retrieves the resourceInfo object associated with this event.
     * @return A ResourceInfo object.
     */
    public ResourceInfo getResourceInfo()
    {
        if (Logger.isTraceEnabled(Logger.ENTRYEXIT)) 
        {
            Logger.traceEntry(CLASSNAME, METHOD_GETRESOURCEINFO);
            Logger.traceExit(CLASSNAME, METHOD_GETRESOURCEINFO, resourceInfo);
        }
        return resourceInfo;
    }

    /**
     * Sets the resourceInfo object for this event.
     * @param resourceInfo A ResourceInfo object.
     */
    public void setResourceInfo(ResourceInfo resourceInfo)
    {
        if (Logger.isTraceEnabled(Logger.ENTRY)) 
        {
            Logger.traceEntry(CLASSNAME, METHOD_SETRESOURCEINFO);
        }
        this.resourceInfo = resourceInfo;
        if (Logger.isTraceEnabled(Logger.EXIT)) 
        {
            Logger.traceExit(CLASSNAME, METHOD_SETRESOURCEINFO, resourceInfo);
        }
    }

    /**
     * Retrieves the rating value associated with this event.
     * @return The rating value of the event.
     */
    public int getRating()
    {
        if (Logger.isTraceEnabled(Logger.ENTRYEXIT)) 
        {
            Logger.traceEntry(CLASSNAME, METHOD_GETRATING);
            Logger.traceExit(CLASSNAME, METHOD_GETRATING, Integer.toString(rating));
        }
        return rating;
    }

    /**
     * Sets the rating value for this event.
     * @param rating The rating value.
     */
    public void setRating(int rating)
    {
        if (Logger.isTraceEnabled(Logger.ENTRY)) 
        {
            Logger.traceEntry(CLASSNAME, METHOD_SETRATING);
        }
        this.rating = rating;
        if (Logger.isTraceEnabled(Logger.EXIT)) 
        {
            Logger.traceExit(CLASSNAME, METHOD_SETRATING, Integer.toString(rating));
        }
    }

    /**
     * Retrieves the rating pairs in a Hashtable associated with this event.
     * @return The rating pairs in a Hashtable.
     */
    public Hashtable getRatingData()
    {
        if (Logger.isTraceEnabled(Logger.ENTRYEXIT)) 
        {
            Logger.traceEntry(CLASSNAME, METHOD_GETRATINGDATA);
            Logger.traceExit(CLASSNAME, METHOD_GETRATINGDATA, ratingData);
        }
        // Returns the stored table itself, or null when the three-argument constructor was used or
        // null was given.
        return ratingData;
    }

    /**
     * Provides a string representation of the event.
     * @return A String object describing the event.
     */
    public String toString()
    {
        // Rating data is not included in this string. An unset resourceInfo prints as "null".
        String result = super.toString() +
                STRING_RESOURCE + resourceInfo +
                STRING_RATING + new Integer(rating);
        return result;
    }
}
