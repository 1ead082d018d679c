package com.ibm.wcp.analysis.likeminds;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.share.PrefField;

/**
 * Provides methods to map Like Minds ids to Portal Zone data.
 */

public class LmItemTranslator {
	
	private static final String copyright =
		"Licensed Materials - Property of IBM\n"
			+ "\n"
			+ "5724-B88\n"
			+ "\n"
			+ "\u00a9 Copyright IBM Corp.  2001, 2002";
	
	PrefDB m_pDB;
	PrefField field = new PrefField();
	
	public LmItemTranslator() {
		m_pDB = PrefDB.getDB();
	}
	
	/**
	 * Maps a Portal Zone item resource id and collection name to a Like Minds id
	 * 
	 * @param id Portal Zone resource id.
	 * @param collection Portal Zone collection name.
	 * @return Like Minds item id.
	 */
	public int mapPZNToLMItem(String id, String collection) {
		// Matches a row only when both resource id and collection agree. Quotes are doubled, so
		// O'Neil is sent as 'O''Neil'. The result lands in the shared field member. Returns 0 when
		// no row is found.
		if ( m_pDB.getField(
			m_pDB.getDBTableName("item_data"),
			m_pDB.getDBFieldName("item_id"),
			m_pDB.getDBFieldName("resource_id") + " = '" + escapeSql(id) + "' and " +
			m_pDB.getDBFieldName("resource_collection") + " = '" + escapeSql(collection) + "'" ,
			field)){
			return field.getIntValue();
		} else 
				return 0;
	}
	
	/**
	 * Maps a Portal Zone item resource id to a Like Minds id.
	 * 
	 * @param id Portal Zone resource id.
	 * @return Like Minds item id, or 0 if not found.
	 */
	public int mapPZNToLMItem(String id) {
		// Matches on resource id alone, ignoring the collection.
		if ( m_pDB.getField(
		                    m_pDB.getDBTableName("item_data"),
		                    m_pDB.getDBFieldName("item_id"),
		                    m_pDB.getDBFieldName("resource_id") + " = '" + escapeSql(id) + "'" , field))
		                {
			return field.getIntValue();
		} else
            return 0;
    }

	/**
	 * Maps a collection of PZ items to an array of Like Minds ids.
	 * 
	 * @param items Array of PZ items to be mapped to Likemind ids.
	 * @return Array of integer Likemind ids.
	 */
    public int[] mapPZNToLMItems(PznLmItem[] items) {
		// A null array gives null, not an empty array. Each item costs one database lookup, and an
		// unmapped item yields 0 at its position.
		int[] lmids = null;
		if ( items != null){
			int count = items.length;
			lmids = new int[count];
			for (int i = 0; i < count; i++) {
				lmids[i] = mapPZNToLMItem(items[i].getResourceId(), items[i].getResourceCollectionName());
			}
			return lmids;
		} else 
			return lmids;
	} 
	
	/**
	 * Parses an array of items to determine if an item has been 
	 * proxied to LM service; removes the items not proxied to LM.
	 * 
	 * @param items Array of likeminds items. 
	 * @return Array of likemind items.
	 */
	public static int[] getValidItems(int[] items) {
		// Keeps only ids above 0, in their original order, e.g. {5, 0, 7, -1} gives {5, 7}. When
		// every id is valid, the same array instance is returned rather than a copy.
		int[] lmids = null;
		int count = validItemCount(items);
		if (count != items.length) {
			lmids = new int[count];
			int j = 0;
			for (int i = 0; i < items.length; i++) {
				if (items[i] > 0) {
					lmids[j] = items[i];
					j++;
				}
			}
			return lmids;
		} else {
			lmids = items;
			return lmids;
		}
	}
	/**
	 * Determines if an item has been registered with Like Minds service.
	 * 
	 * @param items Array of Like Minds ids.
	 * @return Count of the number of valid ids for query.
	 */
	
        public static int validItemCount(int[] items) {
        	// Zero and negative ids both count as unregistered.
        	int count = 0;
        	for (int i = 0; i < items.length; i++) {
        		if (items[i] > 0)
        			count++;	
        	}
        	return count;
        }	

	// Doubles single quotes so the value stays inside its SQL string literal.
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
