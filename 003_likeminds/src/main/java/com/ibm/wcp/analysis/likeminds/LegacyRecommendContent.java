package com.ibm.wcp.analysis.likeminds;

import com.andromedia.recommender.amLRS;
import com.andromedia.recommender.amRecommender;
import com.andromedia.recommender.amRow;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

//--------------------------------------------------------------------------------
/**
 * Implements the recommendations from the LikeMinds server. This 
 * class uses amRecommender to access the server.
 */

public class LegacyRecommendContent implements ILMRecommendContent, ILMRecommender  {

  private static final String copyright = "Licensed Materials - Property of IBM\n\n5724-B88\n\n" + "\u00A9 Copyright IBM Corp.  2001, 2002";
  private static final int RECOMMENDER   	    = 1;
  private static final int NOTFOUND      	    = 0;
  private static final int ERROR         	    = -1;

  private amRecommender   ar  		    = null;

  private LmItemTranslator itemTranslator = new LmItemTranslator();
  private LmUserTranslator userTranslator = new LmUserTranslator();

  public LegacyRecommendContent () {
    init();
  }
  /**
   * These are no-ops. Results are restricted only by includeOnlyIds and the resource collection
   * type.
   */
  public void setExceptionStrategy(String strategy) {
  }
  public void addFilter(String key, String[] values){}
  public void addFilter(String key, String value) {
  }
  
  /**
   * Reads host and port from lmHost.properties on the class path, keeping localhost:2620 when the
   * file is absent. A non-numeric lmPort throws NumberFormatException out of init.
   */
  public void init()
  {
  	String server = DEFAULT_HOST;
    int iport = DEFAULT_PORT;

    try
    {
      ClassLoader cd = null;
      try
      {
        cd  = this.getClass().getClassLoader();
      }
      catch(Exception e)
      {
        System.out.println("Exception for getClassLoader");
      }

      InputStream stream = cd.getResourceAsStream( LPS_LMHOST );

      Properties prop = new Properties();
      if( stream != null ) {
        try {
          prop.load( stream );
        } finally {
          stream.close();
        }
        server = prop.getProperty( LPS_HOST );
        String port = prop.getProperty( LPS_PORT );
        if (port != null)
        {
          iport = Integer.valueOf(port);
        }
        else
        {
          iport=DEFAULT_PORT;
        }
      }
    }

    catch( FileNotFoundException ex ) {
      System.out.println("File not found exception " + ex );
    }
    catch( IOException exIO ) {
      System.out.println("IO Exception " + exIO );
    }

    // create and initialize amRecommender object
    ar = new amRecommender( RECOMMENDER, server, iport );
  }

  /**
   * Retrieves recommendations for a user.
   * Each row of the returned array holds the resource id of a recommended
   * item.
   *
   * @param user the user that is requesting the recommendations.
   * @param order the requested order of the recommendations; not used by
   * this implementation.
   * @param count the number of recommendations to return; ALLITEMS (-1)
   * returns all of them.
   * @param type the resource collection of the recommended items:
   * Document, Person, Category, etc.
   * @param dataEngine the LikeMinds engine to query, for example PREFERENCE,
   * CLICKSTREAM or AFFINITY.
   * @param includeOnlyIds resource ids the result is restricted to, or null.
   * @return rows holding the resource id of each recommended item, or null.
   */
  public Object[][] getRecommendations( PznLmUser user,
                                        String order,
                                        int count,
                                        String type,
        					String dataEngine,
        					String[] includeOnlyIds) {
    return getRecommendations( user, null, order, count, type, dataEngine, includeOnlyIds);
  }
  
    /**
     * Retrieves recommendations for a user.
     * Each row of the returned array holds the resource id of a recommended
     * item.
     *
     * @param user the user that is requesting the recommendations.
     * @param items the LM items that are used for the recommendation if the
     *  engine is the sample item affinity engine.
     * @param order the requested order of the recommendations; not used by
     * this implementation.
     * @param count the number of recommendations to return; ALLITEMS (-1)
     * returns all of them.
     * @param type the resource collection of the recommended items:
     * Document, Person, Category, etc.
     * @param dataEngine the LikeMinds engine to query, for example PREFERENCE,
     * CLICKSTREAM or AFFINITY.
     * @param includeOnlyIds resource ids the result is restricted to, or null.
     * @return rows holding the resource id of each recommended item, or null.
     */


	public Object[][] getRecommendations(PznLmUser user, PznLmItem[] items, String order, 
	                                     int count, String type, String dataEngine,
	                              String[] includeOnlyIds) {
	  // The translator returns zero for an unknown user and a negative value for a lookup failure.
	  // Both print a message and return null.
	  Object[][] recommendations = null;
	  if (user != null) {
	  	int lmUser = userTranslator.mapPZNToLMUser(user.getResourceId());
	  	  
	    if (lmUser > 0) {
	      int [] lmItems = null;
	      int [] affinityItems = null;
	  	  	
	      // dataEngine must not be null once the user maps, because it is compared with equals.
	      if (items != null && dataEngine.equals(AFFINITY)) {
	  	  	
	  	  lmItems = itemTranslator.mapPZNToLMItems(items);
	  	  // Filter out the invalid items, items prior to converting to
	  	  // lps item_ids.
	  	  affinityItems = LmItemTranslator.getValidItems(lmItems);
	  	  
	  	  // The printed ids are the requested PZN items, including any removed as invalid above.
	  	  for (int i=0; i<items.length; i++) {
	  	  	System.out.println("  resource id = "+
	  	  	    items[i].getResourceId());
	  	  }
	  	  recommendations = queryRecommendations(lmUser, affinityItems, order,count,dataEngine,type, includeOnlyIds);

	      } else {
	        // Only AFFINITY reads this array, so an AFFINITY query without items sends ten zero
	        // ids.
	        recommendations = queryRecommendations(lmUser, new int[10], order,count,dataEngine,type, includeOnlyIds);
	      }
	  	} else if (lmUser == 0) {
		  System.out.println("LikeMinds user not found in lps_user_data: resource_id = "+user.getResourceId());
		} else {
		  System.out.println("LikeMinds user not found: Database Access Error");
		}
	  }
	  return recommendations;
	}
  
  /**
   * Returns one single-column row per prediction. It returns null when there is no recommender or
   * the query returns no rows.
   */
  private Object[][] queryRecommendations( int lmUser, int [] items, String order, int count, String dataEngine, String type, String[] includeOnlyIds)
  {
    Object[][] result=null;
    Properties prop = new Properties();
 
    if( ar != null )
    {
      prop.put("users", Integer.toString(lmUser));
      prop.put("engine", dataEngine);

      if (dataEngine.equals(AFFINITY)) {

        StringBuffer affinityItemList = new StringBuffer();
        for (int i=0; i<items.length; i++) {

          // Example: items {12, 40} give the list "12, 40".
          affinityItemList.append(Integer.toString(items[i]));
          if (i < items.length-1) { // there are more
            affinityItemList.append(", ");
          }
   
        }
        prop.put("items", affinityItemList.toString());
      } 

      
      if (count==ALLITEMS) {
         prop.put("count", "100%");
      }
      else {
         prop.put("count", Integer.toString(count));
      }
      
      // Only column 0, resource_id, is copied into the result.
      prop.put("output", "resource_id, resource_collection, prediction, confidence, title");
      
      // Example: ids a and O'B give "LPS_ITEM_DATA.RESOURCE_ID IN('a','O''B') and ". A null or
      // empty array adds no id restriction.
      String query1 = "LPS_ITEM_DATA.RESOURCE_ID IN(";
      String query2 = ") and ";
	  StringBuffer includesClause = new StringBuffer("");
	  if (includeOnlyIds != null && includeOnlyIds.length > 0) {
	    includesClause.append(query1);
	    for (int i=0; i<includeOnlyIds.length; i++) {
          includesClause.append("'");
          includesClause.append(String.valueOf(includeOnlyIds[i]).replace("'", "''"));
          includesClause.append("'");
          
          if (i < includeOnlyIds.length -1) {
            includesClause.append(",");
          }
        }
	    includesClause.append(query2);
 	  }
 	  // The collection restriction is always present. Example for type Document with no ids: (
 	  // sql( "select item_id from LPS_ITEM_DATA where  LPS_ITEM_DATA.RESOURCE_COLLECTION in
 	  // ('Document')  " )).
 	  String sqlFilter = new StringBuffer().append("( sql( \"select item_id from LPS_ITEM_DATA where ").append(includesClause.toString()).append(" LPS_ITEM_DATA.RESOURCE_COLLECTION in ('").append(String.valueOf(type).replace("'", "''")).append("')  \" ))").toString();
 	  prop.put("filter", sqlFilter);
      amRow[] resultSet = ar.queryPredictions( prop );
   
      result = printQueryPredictionResults( prop, resultSet );
      
    }
    return result;
  }
  
  public amRecommender getamRecommender() {
	return ar;
  }
  
  private String[] limit( String[] recommendations,
                          String type,
                          int count
                        )
  {
    return null;
  }

  /**
   * On null rows, the server's last error message is printed and null is returned. Otherwise each
   * row yields its first field as a String.
   */
  private Object[][] printQueryPredictionResults(Properties prop, amRow[] rows)
  {
    Object[][] result=null;
   
    if( rows == null )
    {
      // The cast to amLRS is made only on this failure path and throws if the recommender is
      // another type.
      System.out.print("queryPredictions : Failed " + ((amLRS)ar).getLastErrorMsg() + "\n \n" );
    }
    else
    {
      result = new Object[rows.length][1];
    }

    String strKey, value;
    Enumeration enumeration = prop.propertyNames();
    while (enumeration.hasMoreElements()) {
      strKey = (String) enumeration.nextElement();
      value = prop.getProperty(strKey);
    }



    for( int i=0; rows !=null && i < rows.length; i++ ) {
      amRow row = rows[i];
      result[i][0] = (String) row.get(0);

      for( int j=0; j < row.size(); j++ ) {
      }
    }
    return result;
  }

  private void printItemIds(int [] items)
  {
    if (items != null)
    {
      int count = items.length;

      for(int i=0; i<count; i++)
      {
        System.out.println("LM id = " + Integer.toString(items[i]));
      }
      return;
    }
  }
}
