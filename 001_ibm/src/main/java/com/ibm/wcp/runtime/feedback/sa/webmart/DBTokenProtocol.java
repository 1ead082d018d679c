/*
 * A token whose maxLength is 50; clone builds the copy through that constructor before copying the
 * fields across.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

public class DBTokenProtocol extends DBToken
{ 
  public DBTokenProtocol()
  {
    // Set for every instance, clones included, since clone goes through this constructor.
    maxLength = 50;
  }
  
  protected Object clone()
  {
    DBTokenProtocol dbTokenProtocol = new DBTokenProtocol();
    dbTokenProtocol.copyAll(this);
    return dbTokenProtocol;
  }
  
  private static final String COPYRIGHT = 
        "Licensed Materials - Property of Acme Software \n" +
        "(c) Copyright Acme Software 2000, 2001     All Rights Reserved. \n" +
        "US Government Users Restricted Rights - Use, duplication or \n" +
        "disclosure restricted by GSA ADP Schedule Contract with Acme Software." + '\n';
}
