package com.ibm.wcp.analysis.event;

import com.ibm.wcm.utils.Logger;
import com.ibm.wcp.analysis.util.LogUtils;
import com.ibm.wcp.runtime.feedback.sa.external.parser.WsaParsedField;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Layout of the CustomLogEvent object as it will be written to the log file.
 */
public class CustomLogRecord
    implements LogRecord
{
    /** Collection of all tokens which comprise this analysis record */
    private Vector tokens = null;

    /** Fully qualified class name - for trace */
    private static String CLASSNAME = null;    

    /** Method names - for trace */  
    private static final String METHOD_CTOR = "CustomLogRecord";
    private static final String METHOD_INIT = "initialize";
    private static final String METHOD_GETTOKENS = "getTokens";
    private static final String METHOD_CREATETOKEN = "createCustomToken";
	
	// Exception messages - for trace
	private static final String EXCEPT_DATA_INVALID = "CustomLog data is invalid.";

    static final private String COPYRIGHT =
	    "Licensed Materials - Property of IBM\n\n" +
	    "5724-B88\n\n" +
	    "\u00a9 Copyright IBM Corp.  2001, 2002";
    
    /**
     * The one and only constructor
     * @param event - the customLogEvent
     */
    public CustomLogRecord (CustomLogEvent event)     {
      if (CLASSNAME == null)
          CLASSNAME = this.getClass().getName();      
      if (Logger.isTraceEnabled(Logger.ENTRY))
          Logger.traceEntry(CLASSNAME, METHOD_CTOR, event);
     
      initialize(event);        
  
      if (Logger.isTraceEnabled(Logger.EXIT))
            Logger.traceExit(CLASSNAME, METHOD_CTOR);
    }


    /**
    * CustomLogRecord - Converts the CustomLogEvent object to a collection of tokens
    * representing the layout of the log record
    * @param event - the custom log event                      
    */
    private void initialize(CustomLogEvent event) {
        if (Logger.isTraceEnabled(Logger.ENTRY))
            Logger.traceEntry(CLASSNAME, METHOD_INIT);

        // A new Vector is created every time, so getTokens never returns null.
        tokens = new Vector();        
        
        Hashtable customData = event.getCustomData();

        // Null or empty data gives zero tokens. Otherwise exactly one token holds every usable
        // entry, and no token is added when no entry is usable.
        if (customData != null && !customData.isEmpty())
        {
            WsaParsedField customTokens = this.createCustomToken(customData);			
			if (customTokens != null)
				this.tokens.add(customTokens);

        }
		
        if (Logger.isTraceEnabled(Logger.EXIT))
            Logger.traceExit(CLASSNAME, METHOD_INIT);        
    }	
    
    /**
     * There are no fixed keys here, so the first usable entry's key starts the token. The method
     * returns null when no entry has a usable value.
     */
    private WsaParsedField createCustomToken(Hashtable customData) {
        if (Logger.isTraceEnabled(Logger.ENTRY))
            Logger.traceEntry(CLASSNAME, METHOD_CREATETOKEN, 
							  new Object[] { customData } );
			
		WsaParsedField customToken = null;		
		if (customData != null)
		{
			// append the custom data 
			Enumeration e = customData.keys();
			// Hashtable enumeration order is not defined, so which key creates the token, and the
			// order of the rest, can vary.
			while (e.hasMoreElements())
			{
				// Keys must be Strings. This cast is outside the try, so any other key type throws
				// ClassCastException out of the constructor.
				String key = (String)e.nextElement();
				String[] value = null;
				// A String[] value is used as it is, and a single String is wrapped as a
				// one-element array. Any other type is traced as an error and skipped.
				try 
				{
					value = (String[])customData.get(key);
				}
				catch (ClassCastException cce)
				{
					try 
					{
						value = new String[] { (String)customData.get(key) };
					}
					catch (Exception ex)
					{
                        if (Logger.isTraceEnabled(Logger.ERROR))
                            Logger.trace(Logger.ERROR, CLASSNAME, METHOD_INIT,
										 EXCEPT_DATA_INVALID);						
					}
				}	
				if (value != null)
				{				    				    
				    // the first entry creates the token, the rest are appended
		            if (customToken == null){
			            customToken = LogUtils.createKVPToken(84, key,
										  	             value);
		            } else {
	                     LogUtils.appendKVPToken(customToken, key, value);		
		            }				
				}			 			
			}
		}    

        if (Logger.isTraceEnabled(Logger.EXIT))
            Logger.traceExit(CLASSNAME, METHOD_CREATETOKEN, customToken);        
			
		return customToken;
	}

    /**
     * @return A vector of tokens in order of their representation in the log record
     */
    public Vector getTokens() {
        if (Logger.isTraceEnabled(Logger.ENTRYEXIT)) {
            Logger.traceEntry(CLASSNAME, METHOD_GETTOKENS);
            Logger.traceExit(CLASSNAME, METHOD_GETTOKENS, tokens);
        }
		
		return tokens;
    }
}
