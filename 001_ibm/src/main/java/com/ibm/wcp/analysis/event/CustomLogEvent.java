package com.ibm.wcp.analysis.event;

import com.ibm.wcm.utils.Logger;

import java.io.Serializable;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * Encapsulates the key-value data of a custom logging event.
 */
public class CustomLogEvent
  extends LogEvent 
  implements Serializable {

  /** The custom data (key-value) token objects */
  private Hashtable customData;
  
  /** Fully qualified class name - for trace */
  private static String CLASSNAME = null;  

  /** Method names - for trace */  
  private static final String METHOD_CTOR = "CustomLogEvent";  
  private static final String METHOD_GETCUSTOMDATA = "getCustomData";
  private static final String METHOD_SETCUSTOMDATA = "setCustomData";

  /** String constants - for trace */    
  private static final String STRING_DATA = "; Custom data = ";

 static final private String COPYRIGHT =
	  "Licensed Materials - Property of IBM\n\n" +
	  "5724-B88\n\n" +
	  "\u00a9 Copyright IBM Corp.  2001, 2002";
      
    /**
    * CustomLogEvent - Constructor with essential data fields
    * @param request    - the request
    * @param customData - the key-value data tokens to be added to the log
    */
    public CustomLogEvent(HttpServletRequest request,
		       Hashtable customData) {
        super(request);

      // CLASSNAME is static and is set once, by the first instance built, from its runtime class.
      if (CLASSNAME == null)
          CLASSNAME = this.getClass().getName();
      if (Logger.isTraceEnabled(Logger.ENTRY))
          Logger.traceEntry(CLASSNAME, METHOD_CTOR,
                            new Object[]{request, customData});
	  // The table is kept by reference, so entries the caller adds or removes later are seen by a
	  // CustomLogRecord built afterwards. Null is accepted, and the record then has no tokens.
	  this.customData = customData;

      if (Logger.isTraceEnabled(Logger.EXIT)) {
          Logger.traceExit(CLASSNAME, METHOD_CTOR);
      }
    }
    
    /**
     * CustomLogEvent - Return the custom data of this event
     * @return Hashtable   the tokens
     */
    public Hashtable getCustomData() {
      if (Logger.isTraceEnabled(Logger.ENTRYEXIT)) {
          Logger.traceEntry(CLASSNAME, METHOD_GETCUSTOMDATA);
          Logger.traceExit(CLASSNAME, METHOD_GETCUSTOMDATA, this.customData);
      }	
	  return this.customData;
    }

    /**
     * CustomLogEvent - Set the custom data of this event
     * @param customData the tokens
     */
    public void setCustomData(Hashtable customData) {
      if (Logger.isTraceEnabled(Logger.ENTRY))
          Logger.traceEntry(CLASSNAME, METHOD_SETCUSTOMDATA);
	  this.customData = customData;
      if (Logger.isTraceEnabled(Logger.EXIT))
          Logger.traceExit(CLASSNAME, METHOD_SETCUSTOMDATA, customData);
    }	
    
    /**
    * CustomLogEvent - Return String model of this instance
    * @return String 
    */
    public String toString() {
      // The data part uses Hashtable.toString, e.g. "{k=v}".
      String ret = super.toString() + STRING_DATA + this.customData;
      return ret;
    }

}
