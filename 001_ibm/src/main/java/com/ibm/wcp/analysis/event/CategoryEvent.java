package com.ibm.wcp.analysis.event;

import com.ibm.wcm.utils.Logger;

import java.io.Serializable;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

/**
 * Encapsulates the topics (categories) of a particular visitor request on the server.
 */
public class CategoryEvent
    extends LogEvent
    implements Serializable
{
    /** The topics which the requested URL is part of */
    private String[] topics;
    
    /** Fully qualified class name - for trace */
    private static String CLASSNAME = null;

    /** Method names - for trace */    
    private static final String METHOD_CTOR = "CategoryEvent";  
    private static final String METHOD_GETTOPICS = "getTopics";      
    private static final String METHOD_SETTOPICS = "setTopics";    

    /** String constants - for trace */    
    private static final String STRING_TOPICS = "; Topics = ";

    static final private String COPYRIGHT =
	    "Licensed Materials - Property of IBM\n\n" +
	    "5724-B88\n\n" +
	    "\u00a9 Copyright IBM Corp.  2001, 2002";
	
    /**
    * CategoryEvent -Constructor with all data elements
    * @param request the request
    * @param topics  the topics to which it belongs
    */
    public CategoryEvent(HttpServletRequest request, String[] topics) {
        super(request);
        // CLASSNAME is static and is set once, by the first instance built, from its runtime
        // class.
        if (CLASSNAME == null)
            CLASSNAME = this.getClass().getName();
        // The guard avoids the trace call's argument work when entry trace is off.
        if (Logger.isTraceEnabled(Logger.ENTRY))
            Logger.traceEntry(CLASSNAME, METHOD_CTOR,
                              request, topics);            
        // Construction goes through setTopics, so it also emits that setter's entry and exit
        // trace.
        this.setTopics(topics);

        if (Logger.isTraceEnabled(Logger.EXIT))
            Logger.traceExit(CLASSNAME, METHOD_CTOR);
    }
    
    /**
    * CategoryEvent - Return the categories of this request
    * @return the topics that the request belongs to
    */
    public String[] getTopics() {
        if (Logger.isTraceEnabled(Logger.ENTRYEXIT)) {
            Logger.traceEntry(CLASSNAME, METHOD_GETTOPICS);
            Logger.traceExit(CLASSNAME, METHOD_GETTOPICS, this.topics);
        }
	    return this.topics;
    }

    /**
     * CategoryEvent - Set the topics of this request
     * @param topics the categories to which the request belongs
     */
    public void setTopics(String[] topics) {
        if (Logger.isTraceEnabled(Logger.ENTRY))
            Logger.traceEntry(CLASSNAME, METHOD_SETTOPICS);
        // The array is kept by reference, so later changes by the caller are visible here. Null
        // and empty are both accepted, and CategoryRecord writes no token for either.
        this.topics = topics;
        if (Logger.isTraceEnabled(Logger.EXIT))
            Logger.traceExit(CLASSNAME, METHOD_SETTOPICS, topics);
    }

    /**
    * CategoryEvent - Return String model of this instance
    * @return String
    */
    public String toString() {
	  return super.toString() +
             STRING_TOPICS + Arrays.toString(this.topics);
    }
    
}
