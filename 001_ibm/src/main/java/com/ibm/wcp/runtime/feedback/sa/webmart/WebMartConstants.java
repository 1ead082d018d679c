package com.ibm.wcp.runtime.feedback.sa.webmart;

import java.util.Hashtable;

/**
 * Keys of the web-mart database kinds, and the JDBC driver names (upper case) that map to them.
 */
public class WebMartConstants
{
  public static final int KEY_DB2 = 0;
  public static final int KEY_DB2390 = 1;
  public static final int KEY_ORL = 2;
  public static final int KEY_MSSQL = 3;
  public static final int KEY_INFORMIX = 4;
  public static final int KEY_CLOUDSCAPE = 5;

  public static final Hashtable DRIVERS_TO_DB = new Hashtable();

  static
  {
    DRIVERS_TO_DB.put( "IBM DB2 JDBC UNIVERSAL DRIVER ARCHITECTURE", new Integer( KEY_DB2 ) );
    DRIVERS_TO_DB.put( "ORACLE JDBC DRIVER", new Integer( KEY_ORL ) );
    DRIVERS_TO_DB.put( "MICROSOFT SQL SERVER JDBC DRIVER", new Integer( KEY_MSSQL ) );
    DRIVERS_TO_DB.put( "INFORMIX JDBC DRIVER FOR INFORMIX DYNAMIC SERVER", new Integer( KEY_INFORMIX ) );
    DRIVERS_TO_DB.put( "APACHE DERBY EMBEDDED JDBC DRIVER", new Integer( KEY_CLOUDSCAPE ) );
  }
}
