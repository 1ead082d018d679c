package com.ibm.wcp.analysis.event;

import com.ibm.wcm.utils.Logger;
import com.ibm.wcp.analysis.util.LogUtils;

import java.util.Vector;

/**
 * Layout of the CategoryEvent object as it will be written to the log file.
 */
public class CategoryRecord
   implements LogRecord
{
   /** Collection of all tokens which comprise this analysis record */
    private Vector tokens = null;

    /** Fully qualified class name - for trace */
    private static String CLASSNAME = null;    

    /** Method names - for trace */  
    private static final String METHOD_CTOR = "CategoryRecord";
    private static final String METHOD_INIT = "initialize";    
    private static final String METHOD_GETTOKENS = "getTokens";

    static final private String COPYRIGHT =
	    "Licensed Materials - Property of IBM\n\n" +
	    "5724-B88\n\n" +
	    "\u00a9 Copyright IBM Corp.  2001, 2002";
    
    /**
     * The one and only constructor
     * @param event - the category event
     */
    public CategoryRecord (CategoryEvent event)	{
      if (CLASSNAME == null)
          CLASSNAME = this.getClass().getName();      
      if (Logger.isTraceEnabled(Logger.ENTRY))
          Logger.traceEntry(CLASSNAME, METHOD_CTOR, event);
      
      initialize(event);        
  
      if (Logger.isTraceEnabled(Logger.EXIT))
            Logger.traceExit(CLASSNAME, METHOD_CTOR);
    }


    /**
    * CategoryRecord - Converts the CategoryEvent object to a collection of tokens
    * representing the layout of the log record
    * @param event - the category event                      
    */
    private void initialize(CategoryEvent event) {
        if (Logger.isTraceEnabled(Logger.ENTRY))
            Logger.traceEntry(CLASSNAME, METHOD_INIT);

        // A new Vector is created every time, so getTokens never returns null, even when there are
        // no topics.
        this.tokens = new Vector();        
		String[] topics = event.getTopics();
		// Null or empty topics leave the record with zero tokens. Otherwise all topics go into one
		// token as the values of the single wcpCategory key, e.g. {"a","b"} gives wcpCategory with
		// two values.
		if (topics != null && topics.length > 0)
		{
			// only add the category token if there is anything in it
			this.tokens.add(LogUtils.createKVPToken(83, "wcpCategory",
															   topics));
		}
        
        if (Logger.isTraceEnabled(Logger.EXIT))
            Logger.traceExit(CLASSNAME, METHOD_INIT);        
    }	

    /**
     * @return A vector of tokens in order of their representation in the log record
     */
    public Vector getTokens() {
        if (Logger.isTraceEnabled(Logger.ENTRYEXIT)) {
            Logger.traceEntry(CLASSNAME, METHOD_GETTOKENS);
            Logger.traceExit(CLASSNAME, METHOD_GETTOKENS, tokens);
        }		
		return this.tokens;
    }
}
