package com.ibm.websphere.query.callbacks;

import java.util.Map;

/**
 * SQL for DB2 on iSeries, which takes the DB2 forms.
 */
public class DB2400SqlSelectQueryCallback extends DB2SqlSelectQueryCallback {
	public DB2400SqlSelectQueryCallback(Map propGrpTableColumnMappingMap, Map propertyDataTypeMap) {
		super(propGrpTableColumnMappingMap, propertyDataTypeMap);
	}
}
