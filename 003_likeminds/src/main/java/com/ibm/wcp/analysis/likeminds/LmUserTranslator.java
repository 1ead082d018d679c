package com.ibm.wcp.analysis.likeminds;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.share.PrefField;

/**
 * Provides methods to map Like Minds ids to Portal Zone data.
 */

public class LmUserTranslator {
	
	private static final String copyright =
		"Licensed Materials - Property of IBM\n"
			+ "\n"
			+ "5724-B88\n"
			+ "\n"
			+ "\u00a9 Copyright IBM Corp.  2001, 2002";
	
	PrefDB m_pDB;
	PrefField field = new PrefField();
	
	public LmUserTranslator() {
		m_pDB = PrefDB.getDB();
	}
	
	
	/**
	 * Maps a Portal Zone user resource id to a Like Minds id.
	 * 
	 * @param id Portal Zone resource id.
	 * @return Likeminds user id.
	 */	
	public int mapPZNToLMUser(String id) {
		// Looks up user_id in user_data by resource id, with quotes doubled, so O'Neil is sent as
		// 'O''Neil'. Returns 0 when no row matches, and callers treat any id of 0 or less as
		// unregistered.
		if ( m_pDB.getField(
			m_pDB.getDBTableName("user_data"),
			m_pDB.getDBFieldName("user_id"),
			m_pDB.getDBFieldName("resource_id") + " = '" + escapeSql(id) + "'",
			field)){ 
				return field.getIntValue();
		} else 
			return 0;
	}

	// Doubles single quotes so the value stays inside its SQL string literal.
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
