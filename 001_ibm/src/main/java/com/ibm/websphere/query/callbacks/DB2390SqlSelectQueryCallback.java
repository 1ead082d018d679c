package com.ibm.websphere.query.callbacks;

import java.util.Map;

/**
 * SQL for DB2 on z/OS, which takes the DB2 forms.
 */
public class DB2390SqlSelectQueryCallback extends DB2SqlSelectQueryCallback {
	public DB2390SqlSelectQueryCallback(Map propGrpTableColumnMappingMap, Map propertyDataTypeMap) {
		super(propGrpTableColumnMappingMap, propertyDataTypeMap);
	}
}
