/*
 * Holds the shared keys and defaults for LikeMinds requests: sort orders, output column names,
 * engine names sent as the engine property, the host properties resource and the keys read from
 * it, a fallback host and port, and the ALLITEMS count.
 */
package com.ibm.wcp.analysis.likeminds;

/**
* Defines the recommendation type keys used to get predictions from LikeMinds.
*
*/
public interface ILMRecommender {

// Recommender keys.

  public static final String ITEM         	    = "item";
  public static final String ASCENDING    	    = "ascending";
  public static final String DESCENDING   	    = "descending";
  public static final String PREDICTION    	    = "prediction";
  public static final String CONFIDENCE   	    = "confidence";
  public static final String PREFERENCE   	    = "engPreference";
  public static final String CLICKSTREAM    	    = "engActivity";
  public static final String AFFINITY     	    = "engSampleItmAffinity";

  /**
   * Classpath resource that LegacyLogApi.init loads to read lmHost and lmPort.
   */
  public static final String LPS_LMHOST   	    = "lmHost.properties";
  public static final String LPS_HOST     	    = "lmHost";
  public static final String LPS_PORT     	    = "lmPort";

  public static final int DEFAULT_PORT    	    = 2620;
  public static final String DEFAULT_HOST 	    = "localhost";

  
  /**
   * When passed as a count, queryRecommendations requests "100%" instead of a number.
   */
  public static final int ALLITEMS = -1;
}
