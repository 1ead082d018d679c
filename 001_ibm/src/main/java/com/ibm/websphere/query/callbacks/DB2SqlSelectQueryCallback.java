package com.ibm.websphere.query.callbacks;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * SQL for DB2: timestamps as TIMESTAMP('yyyy-mm-dd-hh.mm.ss.nnnnnn').
 */
public class DB2SqlSelectQueryCallback extends SqlSelectQueryCallback {
	/**
	 * Without maps: attribute and collection names are used as columns and tables.
	 */
	public DB2SqlSelectQueryCallback() {
		this(null, null);
	}

	public DB2SqlSelectQueryCallback(Map propGrpTableColumnMappingMap, Map propertyDataTypeMap) {
		super(propGrpTableColumnMappingMap, propertyDataTypeMap);
	}

	protected String buildTimestamp(Date date) {
		return "TIMESTAMP('" + new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss.SSS'000'").format(date) + "')";
	}
}
