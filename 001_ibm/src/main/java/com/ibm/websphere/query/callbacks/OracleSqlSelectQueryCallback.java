/*
 * Oracle SQL: the standard builder makes the whole select. When a limit is set, that select
 * becomes a subquery filtered on ROWNUM. Timestamps go through TO_TIMESTAMP.
 */
package com.ibm.websphere.query.callbacks;

import com.ibm.websphere.query.base.ILimit;
import com.ibm.websphere.query.base.ISelectQuery;
import com.ibm.websphere.query.base.QueryException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * SQL for Oracle: timestamps through TO_TIMESTAMP, and the limit on ROWNUM around the ordered
 * select.
 */
public class OracleSqlSelectQueryCallback extends SqlSelectQueryCallback {
	public OracleSqlSelectQueryCallback(Map propGrpTableColumnMappingMap, Map propertyDataTypeMap) {
		super(propGrpTableColumnMappingMap, propertyDataTypeMap);
	}

	public String buildSelectQuery(ISelectQuery selectQuery) throws QueryException {
		String sql = super.buildSelectQuery(selectQuery);
		if (selectQuery.getLimit() == null) {
			return sql;
		}
		// ROWNUM is numbered before ORDER BY within one select, so the filter sits outside it: a
		// limit of 10 gives SELECT * FROM (SELECT ... ORDER BY ...) WHERE ROWNUM <= 10.
		return "SELECT * FROM (" + sql + ") WHERE " + buildLimit(selectQuery.getLimit());
	}

	/**
	 * Empty: buildSelectQuery puts the limit around the select.
	 */
	public String buildLimit(ISelectQuery selectQuery) throws QueryException {
		return "";
	}

	public String buildLimit(ILimit limit) throws QueryException {
		return "ROWNUM <= " + limit.getCount();
	}

	protected String buildTimestamp(Date date) {
		// The FF3 mask reads the three millisecond digits.
		return "TO_TIMESTAMP('" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date) + "', 'YYYY-MM-DD HH24:MI:SS.FF3')";
	}
}
