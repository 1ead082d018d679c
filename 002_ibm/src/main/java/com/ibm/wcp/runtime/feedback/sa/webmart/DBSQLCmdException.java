/*
 * Checked exception thrown by the SQL command classes, carrying only a message.
 * DBSQLCmdImpl.getConnection wraps failures in it using the original exception's toString().
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

/**
 * Exception thrown by the SQL commands.
 */
public class DBSQLCmdException extends Exception {

  private static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724S31, \u00a9 Copyright IBM Corp. 2007 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  /**
   * Constructor for DBSQLCmdException.
   */
  public DBSQLCmdException(String aStr) {
    super(aStr);
  }
}
