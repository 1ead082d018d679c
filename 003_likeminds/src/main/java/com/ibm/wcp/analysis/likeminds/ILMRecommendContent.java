package com.ibm.wcp.analysis.likeminds;

/**
 * Provides the recommendation functionality.
 *
 * @see com.ibm.wcp.analysis.likeminds.LMRecommendContent
 *
 * Methods include:  getRecommendations
 */
public interface ILMRecommendContent {

  /**
   * Retrieves a list of recommendations.
   *
   * @param user the user that is requesting the recommendations.
   * @param order  specifies descending or ascending recommendations.  Ascending recommendations are items the user is least likely to like.
   * @param count  the number of recommendations to return.
   * @param resourceCollectionName  resource collection being looked at:  Document, Person, Category, etc.
   * @param dataEngine    selects one of the engines defined in the likeminds engine property file.  Engines include:
   *                      preference, behavior (click stream), content (user specified item affinity) and item.
   * @param includeOnlyResourceIdAry an array of valid PZN resource id's to include in the query.
   *
   */
  public Object[][] 	getRecommendations(PznLmUser user, String
                                        order, int count, String
                                        resourceCollectionName, String
                                        dataEngine, String[] includeOnlyResourceIdAry );

  /**
   * Retrieves a list of recommendations using items if the user passes in their own set of items. Items are used by the content engine to generate predictions.
   *
   * @param user the user that is requesting the recommendations.
   * @param items items used by the content engine to generate predictions.
   * @param order  specifies descending or ascending recommendations.  Ascending recommendations are items the user is least likely to like.
   * @param count  the number of recommendations to return.
   * @param resourceCollectionName  resource collection being looked at:  Document, Person, Category, etc.
   * @param dataEngine    selects one of the engines defined in the likeminds engine property file.  Engines include:
   *                      preference, behavior (click stream), content (user specified item affinity) and item.
   * @param includeOnlyResourceIdAry an array of valid PZN resource id's to include in the query.
   *
   */
  public Object[][] 	getRecommendations(PznLmUser user, PznLmItem[]
                                         items, String order, int count,
                                         String resourceCollectionName,
                                         String dataEngine, String[]
                                         includeOnlyResourceIdAry );

  /**
   * Sets the exception handling strategy
   *
   */
  public void setExceptionStrategy(String strategy);

  /**
   * Adds a filter.
   * @param key - the key which identifies the list of values that constitute the filter
   * @param values - list of values for the filter
   */
  public void addFilter(String key, String[] values);
	
  /**
   * Adds a filter.
   * @param key - the key which identifies the value that constitutes the filter
   * @param value - the value for the filter
   */
  public void addFilter(String key, String value); 
}
