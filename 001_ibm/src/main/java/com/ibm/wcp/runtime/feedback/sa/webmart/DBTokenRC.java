/*
 * A token whose object is an Integer and whose hash is that integer's value, which equals
 * compares.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

public class DBTokenRC extends DBToken
{ 
  protected Object clone()
  {
    DBTokenRC dbTokenRC = new DBTokenRC();
    dbTokenRC.copyAll(this);
    return dbTokenRC;
  }
  
  public int hashCode()
  {
    // Zero means not yet computed: a value of 404 is cached as 404, while a value of 0 is re-read
    // on every call and still returns 0.
    if(hashcode==0)
    {
      hashcode=((Integer)getTokenObject()).intValue();
    }
    return hashcode;
  }

  public boolean equals(Object o)
  {
    // Compares both sides' hashCode(). o must be a DBToken.
    return (hashCode() ==((DBToken)o).hashCode());
  }
  
  private static final String COPYRIGHT = 
        "Licensed Materials - Property of Acme Software \n" +
        "(c) Copyright Acme Software 2000, 2001     All Rights Reserved. \n" +
        "US Government Users Restricted Rights - Use, duplication or \n" +
        "disclosure restricted by GSA ADP Schedule Contract with Acme Software." + '\n';
}
