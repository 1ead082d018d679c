/*
 * A token whose object is a referral host and resource pair, hashed through a cached "host
 * resource" text. The cache fills on the first hashCode or equals, carries over in clone, and is
 * cleared by reset, which must run before the token object changes or the old text stays.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.datacollection.idmapper.IDReferralResHostComboObj;

public class DBTokenReferrer extends DBToken
{
  IDReferralResHostComboObj referrer = null;
  String refString = null;

  protected Object clone()
  {
    DBTokenReferrer dbTokenReferrer = new DBTokenReferrer();
    dbTokenReferrer.copyAll(this);
    return dbTokenReferrer;
  }

  /**
   * Overloads the base copyAll with a narrower parameter; clone passes this typed as
   * DBTokenReferrer, so this version runs and the caches carry over.
   */
  protected void copyAll(DBTokenReferrer aDBTokenReferrer)
  {
    super.copyAll(aDBTokenReferrer);
    referrer = aDBTokenReferrer.referrer;
    refString = aDBTokenReferrer.refString;
  }

  public int hashCode()
  {
    // Host 12 and resource 34 give "12 34", hashed by the inherited string hash.
    if ( referrer == null )
    {
      referrer = (IDReferralResHostComboObj) getTokenObject();
      refString = new String( referrer.idMappedReferralHost + " " + referrer.idMappedReferralResource );
    }
    return hashCode( refString );
  }

  public boolean equals(Object o)
  {
    boolean rc = false;

    if ( referrer == null )
    {
      referrer = (IDReferralResHostComboObj) getTokenObject();
      refString = new String( referrer.idMappedReferralHost + " " + referrer.idMappedReferralResource );
    }

    IDReferralResHostComboObj referrer2 = (IDReferralResHostComboObj) ((DBTokenReferrer)o).getTokenObject();
    if ( referrer2.idMappedReferralHost == referrer.idMappedReferralHost && referrer2.idMappedReferralResource == referrer.idMappedReferralResource )
    {
      if ( hashCode() == ((DBTokenReferrer)o).hashCode() )
      {
        rc = true;
      }
    }
    return rc;
  }

  public void reset()
  {
    super.reset();
    referrer = null;
    refString = null;
  }

    private static final String COPYRIGHT = 
        "Licensed Materials - Property of Acme Software \n" +
        "(c) Copyright Acme Software 2000, 2001     All Rights Reserved. \n" +
        "US Government Users Restricted Rights - Use, duplication or \n" +
        "disclosure restricted by GSA ADP Schedule Contract with Acme Software." + '\n';
}
