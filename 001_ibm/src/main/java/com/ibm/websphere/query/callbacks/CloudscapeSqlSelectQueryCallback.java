/*
 * Cloudscape SQL: every clause comes from the standard builder, and only the timestamp literal
 * changes form.
 */
package com.ibm.websphere.query.callbacks;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * SQL for Cloudscape (Derby): timestamps as TIMESTAMP('yyyy-mm-dd hh:mm:ss.nnn').
 */
public class CloudscapeSqlSelectQueryCallback extends SqlSelectQueryCallback {
	public CloudscapeSqlSelectQueryCallback(Map propGrpTableColumnMappingMap, Map propertyDataTypeMap) {
		super(propGrpTableColumnMappingMap, propertyDataTypeMap);
	}

	/**
	 * Formats in the JVM's default zone, e.g. TIMESTAMP('2004-05-06 07:08:09.123').
	 */
	protected String buildTimestamp(Date date) {
		return "TIMESTAMP('" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date) + "')";
	}
}
