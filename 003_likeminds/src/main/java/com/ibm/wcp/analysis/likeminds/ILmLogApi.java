/*
 * Declares logging of a user's rating or action on an item, and listing the known transaction
 * types.
 */
package com.ibm.wcp.analysis.likeminds;

import java.util.Hashtable;
import java.util.Vector;

@SuppressWarnings("unchecked")
public interface ILmLogApi {
  public void logRating   ( PznLmUser user, PznLmItem item, int rating, Hashtable filters );
  public void logAction   ( PznLmUser user, PznLmItem item, int trxtype, Hashtable filters );
  public Vector getLmTrxTypes ( );
}
