/*
 * A token whose object is a String; hashing and equality follow the string's content, so tokens
 * with the same text match.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

public class DBTokenPlatform extends DBToken
{
  protected Object clone()
  {
    DBTokenPlatform dbTokenPlatform = new DBTokenPlatform();
    dbTokenPlatform.copyAll(this);
    return dbTokenPlatform;
  }
  
  /**
   * Delegates to the inherited string hash, so the token object must be a String or the cast
   * throws.
   */
  public int hashCode()
  {
    return hashCode((String)getTokenObject());
  }

  /**
   * A null argument throws NullPointerException when its token object is read.
   */
  public boolean equals(Object o)
  {
    boolean rc = false;

    // Equal means same length and same characters. o must
    // be a DBTokenPlatform, otherwise the cast throws.
    if ( ((String)getTokenObject()).length() == ((String)((DBTokenPlatform)o).getTokenObject()).length() )
    {
      if ( ((String)getTokenObject()).equals(((DBTokenPlatform)o).getTokenObject()) )
      {
        rc = true;
      }
    }
    return rc;
  }
  
  private static final String COPYRIGHT = 
        "Licensed Materials - Property of Acme Software \n" +
        "(c) Copyright Acme Software 2000, 2001     All Rights Reserved. \n" +
        "US Government Users Restricted Rights - Use, duplication or \n" +
        "disclosure restricted by GSA ADP Schedule Contract with Acme Software." + '\n';
}
