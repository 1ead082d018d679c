/*
 * Builds LikeMinds prediction queries through a JavaRecommender and returns rows of recommendation
 * data. Callers can add filters first. addFilter resolves each key to a database column and
 * collects values per column in filterColumns, which persists across queries. getRecommendations
 * maps the PZN user to a LikeMinds id and can map affinity items. queryRecommendations then turns
 * the engine, count, output columns and all filters into a Properties request with an SQL filter.
 * The raw rows are reshaped into six-column arrays.
 */
package com.ibm.wcp.analysis.likeminds;

import com.ibm.wcp.runtime.feedback.lm.comm.JavaRecommender;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class LMRecommendContent implements
 ILMRecommendContent, ILMRecommender {

  /**
   * Java API implementation of recommendation functionality.
   *
   */
  private static final String copyright = "Licensed Materials - Property of IBM\n\n5724-B88\n\n" + "\u00A9 Copyright IBM Corp.  2001, 2002";
  private static final int RECOMMENDER   	    = 1;
  private static final int NOTFOUND      	    = 0;
  private static final int ERROR         	    = -1;

  /**
   * Created by init. Every mapping, column lookup and query goes through it.
   */
  private JavaRecommender   ar  		    = null;
  /**
   * Maps a column name to an ArrayList of filter values. Values accumulate over addFilter calls
   * and outlive each query.
   */
  private HashMap filterColumns = null;
  
  public LMRecommendContent () {
    init();
  }
  
  public void init()
  {
    // create and initialize the recommender object
    ar = new JavaRecommender();
    
    filterColumns = new HashMap();
  }
  
  public void setExceptionStrategy(String strategy) {
	Logger.getLogger().setExceptionStrategy(strategy);
  }
	
  /**
   * If the key resolves to no column, mapColumn returns null and the filter is dropped silently.
   * Duplicate values are kept, so the in() list repeats them.
   */
  public void addFilter(String key, String[] values) {
    String longKey = ar.getFilterKey(key);
    String column = ar.mapColumn(longKey);
    if (column != null) {
      ArrayList filters = (ArrayList) filterColumns.get(column);
      if (filters == null) {
        filters = new ArrayList();
        filterColumns.put(column, filters);
      }
      int count=0;
      // A null array adds nothing, but the column still gets its list. The list stays empty, so
      // the clause builder skips it.
      while (values != null && count < values.length) {
        filters.add(values[count++]); 
      }  
    }
  }
  public void addFilter(String key, String value) {
    String longKey = ar.getFilterKey(key);
    String column = ar.mapColumn(longKey);
    if (column != null) {
      ArrayList filters = (ArrayList) filterColumns.get(column);
      if (filters == null) {
        filters = new ArrayList();
        filterColumns.put(column, filters);
      }
      // A null value is stored as is, and String.valueOf later writes it as the text null.
      filters.add(value); 
    }
  }
  
  public Object[][] getRecommendations(PznLmUser user,
                                       String order,
                                       int count,
                                       String resourceCollectionName,
                                       String engineName,
                             String[] includeOnlyIds) {
    // Passes no items, so the non-affinity branch runs.
    return getRecommendations(user,null,order,count,resourceCollectionName,engineName,includeOnlyIds);
  }
  

  public Object[][] getRecommendations(PznLmUser user, PznLmItem[] items, String order, int count,
                                       String resourceCollectionName, String engineName,
                             String[] includeOnlyIds) {
 
    Object[][] recommendations = null;
    if (user != null) {
      int lmUser  = ar.mapPZNToLMUser(user.getResourceId());
      // A LikeMinds id of 0 or less skips the query and leaves the result null.
      if (lmUser > 0) {
        int [] lmItems = null;
        int [] affinityItems = null;

        // Only the affinity engine uses the caller's items. engineName must be non-null here, or
        // equals throws.
        if (items != null && engineName.equals(ILMRecommender.AFFINITY)) {
          // map the items to lm items
          lmItems = ar.mapPZNToLMItems(items);
          // Filter out the invalid items, items prior to converting to
          // lps item_ids.
          affinityItems = JavaRecommender.getValidItems(lmItems);
          recommendations = queryRecommendations(lmUser, affinityItems, order,count,engineName,resourceCollectionName,includeOnlyIds);
        }
        else {
          // Other engines get ten zeros. queryRecommendations reads items only for the affinity
          // engine, so these values are not used.
          recommendations = queryRecommendations(lmUser, new int[10], order,count,engineName,resourceCollectionName,includeOnlyIds);
        }
      }
    }
    return recommendations;
  }
 
  private Object[][] queryRecommendations( int lmUser, int [] items, String order, int count, String engineName, String resourceCollectionName,
                                           String[] includeOnlyIds)
  {
    Object[][] result=null;
    Properties prop = new Properties();
 
    if( ar != null )
    {

      prop.put("users", Integer.toString(lmUser));
      prop.put("engine", engineName);

      if (engineName.equals(ILMRecommender.AFFINITY)) {

        StringBuffer affinityItemList = new StringBuffer();
        // Ids are joined with a comma and a space, so {12, 40, 7} gives "12, 40, 7".
        for (int i=0; i<items.length; i++) {

          affinityItemList.append(Integer.toString(items[i]));
          if (i < items.length-1) { // there are more
            affinityItemList.append(", ");
          }
   
        }
        prop.put("items", affinityItemList.toString());
      } 

      
      // A count of ALLITEMS (-1) asks for all recommendations.
      if (count==ILMRecommender.ALLITEMS) {
         prop.put("count", "100%");
      }
      else {
         prop.put("count", Integer.toString(count));
      }
      
      // Requests the database names of resource_id and resource_collection, then fixed columns.
      // printQueryPredictionResults reads these by position, so reordering them changes its
      // output.
      prop.put("output", new StringBuffer().append( ar.getDB().getDBFieldName("resource_id")).append( ", ").append( ar.getDB().getDBFieldName("resource_collection")).append( ", prediction, confidence, title, ratability, rating, avgrating").toString());
      
      // These go into a copy of the per-column map of caller filters. A null includeOnlyIds adds no
      // values.
      HashMap callerFilters = filterColumns;
      // Each list is copied as well, because addFilter appends to an existing list. The original
      // map is put back once the clause is built.
      filterColumns = new HashMap();
      Iterator copyKeys = callerFilters.keySet().iterator();
      while (copyKeys.hasNext()) {
        Object copyKey = copyKeys.next();
        filterColumns.put(copyKey, new ArrayList((ArrayList) callerFilters.get(copyKey)));
      }
      addFilter(IJavaRecommender.LMFILTER_KEY + ".RESOURCE_ID", includeOnlyIds);
      // The collection filter is added on every query, so the clause has at least this condition
      // whenever its key maps to a column.
      addFilter(IJavaRecommender.LMFILTER_KEY + ".RESOURCE_COLLECTION", new String[] {resourceCollectionName});
      
      
      // Column conditions are joined with and, and values are quoted and separated by commas. For
      // example, C1 holding a and b plus C2 holding Doc gives "C1 in('a','b') and C2 in('Doc') ",
      // in HashMap iteration order.
      StringBuffer includesClause = new StringBuffer("");
      Iterator keys = filterColumns.keySet().iterator();
      while (keys.hasNext()) {
    	String column = (String) keys.next();  
        ArrayList values = (ArrayList) filterColumns.get(column);
        if (values != null && values.size() > 0) {
          if (includesClause.length() > 0) includesClause.append(" and ");
          includesClause.append(column);
          includesClause.append(" in(");
          for (int i=0; i<values.size(); i++) {
		    if (i > 0) includesClause.append(",");
		    includesClause.append("'");
		    // Single quotes inside a value are doubled, so it's becomes 'it''s'.
		    includesClause.append(String.valueOf(values.get(i)).replace("'", "''"));
		    includesClause.append("'");
          }
          includesClause.append(") ");
        } 
      }
      // Restores the caller's map, so this query's ids and collection do not carry into later
      // queries.
      filterColumns = callerFilters;
      // These are defaults that getDBNameMapping may replace. Element 0 of each array is read
      // after the call.
      String item_table[] = {"item_data"}; /*  item_table[0] - table name of given item */
  	  String item_id[] = {"item_id"} ;   /* item_id[0] - item id name of given item */		
	  ar.getDBNameMapping(item_table, item_id); /* function to do mapping */
	   // Wraps the clause as an item id subselect, for example ( sql( "select item_id from
	   // item_data where C1 in('a')  " )).
	   String sqlFilter = new StringBuffer().append("( sql( \"select ").append(item_id[0]).append(" from ").append(item_table[0]).append(" where ").append(includesClause.toString()).append("  \" ))").toString();
      prop.put("filter", sqlFilter);
    
      ArrayList resultSet = ar.queryPredictions(prop);
   
      // A null result becomes an empty list, so the caller gets a zero-length array rather than
      // null.
      if (resultSet == null) {
		resultSet = new ArrayList();
	  }
      
	  try {
        // A cast failure while reshaping is printed here and the method returns null.
        result = printQueryPredictionResults(prop, resultSet);
      } catch(Exception e)
      {
        e.printStackTrace();
      }
    }
    return result;
  }
  
  public JavaRecommender getRecommender() {
	return ar;
  }
  
  private String[] limit( String[] recommendations,
                          String resourceCollectionName,
                          int count
                        )
  {
    return null;
  }

  /**
   * Reads each row by the output order: index 0 resource id, 2 prediction, 3 confidence, 5
   * ratability, 6 rating, 7 avgrating. Index 1 (collection) and index 4 (title) are not copied.
   */
  private Object[][] printQueryPredictionResults(Properties prop, ArrayList rows)
  {
    Object[][] result=null;
    
    if (rows != null) {
    	
      result = new Object[rows.size()] [6];
      // The loop stops at the first null row, which leaves the later result rows filled with
      // nulls.
      for (int i=0; rows !=null && i < rows.size() && rows.get(i) != null; i++) {
        result[i][0] = (String) ((ArrayList)rows.get(i)).get(0);
        result[i][1] = (Double) ((ArrayList)rows.get(i)).get(2);
        result[i][2] = (Integer) ((ArrayList)rows.get(i)).get(3);
        Object tmp = ((ArrayList)rows.get(i)).get(5);
        // Ratability may arrive as a Long or a Double. A Double is truncated, so 3.9 becomes 3,
        // and any other type leaves slot 3 null.
        if(tmp instanceof Long){
          result[i][3] = (Long)((ArrayList)rows.get(i)).get(5);
        }
        else if(tmp instanceof Double){
           result[i][3] = new Long(((Double)((ArrayList)rows.get(i)).get(5)).longValue());
        }

        result[i][4] = (Integer) ((ArrayList)rows.get(i)).get(6);
        result[i][5] = (Integer) ((ArrayList)rows.get(i)).get(7);
      }
    }
    return result;
  }

  private void printItemIds(int [] items)
  {
  }
}
