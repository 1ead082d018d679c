/*
 * Loads every row of the lps_trx_type table through the shared PrefDB and turns each row into an
 * LmTrxType, returning them in a Vector.
 */
package com.ibm.wcp.analysis.likeminds;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRowSet;

import java.util.Vector;

/**
 * Provides methods to get information on Like Minds Transaction Types.
 */
public class LmTrxTypeInfo {

	private static final String copyright =
		"Licensed Materials - Property of IBM\n"
			+ "\n"
			+ "5724-B88\n"
			+ "\n"
			+ "\u00a9 Copyright IBM Corp.  2001, 2002";

	PrefDB m_pDB;
	PrefRowSet results = new PrefRowSet();
	PrefField field = new PrefField();
	PrefRow row = null;

	/**
	 * Uses select *, so the column positions read below depend on the table's column order.
	 */
	private String query = null;

	public LmTrxTypeInfo() {
		m_pDB = PrefDB.getDB();
		query = "select * FROM lps_trx_type";
	}

	/**
	 * Gets the LPS_TRX_TYPE table information for all transaction types.
	 * 
	 * @return the transaction types, or null if the query fails.
	 */
	public Vector getLmTrxTypeList() {
		Vector lmTrxTypes = null;
		// A failed query returns null, while a query with no rows returns an empty Vector.
		if (m_pDB.getFields(query, results)) {
			lmTrxTypes = new Vector();
			for (int i = 0; i < results.getSize(); i++) {
				row = results.getRow(i);
				LmTrxType ltt = new LmTrxType();
				// Columns 0 to 6 map in order to id, name, adjusted total, total, decay weight,
				// mentor weight and proc flags.
				ltt.setId(row.getField(0).getIntValue());
				ltt.setName(row.getField(1).getStringValue());
				ltt.setAdjustedTotal(row.getField(2).getFloatValue());
				ltt.setTotal(row.getField(3).getFloatValue());
				ltt.setDecayWeight(row.getField(4).getDoubleValue());
				ltt.setMentorWeight(row.getField(5).getIntValue());
				ltt.setProcFlags(row.getField(6).getIntValue());
				lmTrxTypes.add(ltt);
			}
			return lmTrxTypes;
		} else {
			return null;
		}
	}

}
