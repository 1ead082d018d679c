/*
 * Declares the calls a LikeMinds Java recommender offers. These map PZN users and items to
 * LikeMinds ids, purge one user's or item's cache, resolve filter keys and column names, and send
 * transactions, prediction queries and user field updates. Filter keys such as
 * LMFilter.RESOURCE_ID start with LMFILTER_KEY.
 */
package com.ibm.wcp.analysis.likeminds;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Provides the recommendation and log functionality available through
 * the Java API of LikeMinds.
 */
public interface IJavaRecommender {

  //
  // Constant declarations
  //
  public static final String LMFILTER_KEY = "LMFilter";

  public int    mapPZNToLMUser ( String noderef );
  public int[]  mapPZNToLMItems ( PznLmItem items[] );
  public int    mapPZNToLMItem(String noderef, String resourceCollection);
  public boolean      purgeUserCache(int userid);
  public boolean      purgeItemCache(int itemid);
  public String getFilterKey(String filter);

  /**
   * LMRecommendContent passes one-element arrays that hold default names, then reads element 0 of
   * each array after the call.
   */
  public boolean getDBNameMapping 	( String tableAry[], String fieldAry[] );
  public boolean      addTransactions ( String op, Properties prop, String items[], int rows );
  public ArrayList    queryPredictions ( Properties prop );
  public boolean[]    updateUserFields ( int users[], String fields[], String values[][] );
  public String mapColumn(String colname);

}
