package com.ibm.wcp.runtime.feedback.sa.webmart;

import java.util.Hashtable;

/**
 * Keys of the web-mart database kinds, and the JDBC driver names (upper case) that map to them
 * where the name alone does not tell the kind.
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
    DRIVERS_TO_DB.put( "MICROSOFT SQL SERVER JDBC DRIVER", new Integer( KEY_MSSQL ) );
    DRIVERS_TO_DB.put( "APACHE DERBY EMBEDDED JDBC DRIVER", new Integer( KEY_CLOUDSCAPE ) );
  }
}
