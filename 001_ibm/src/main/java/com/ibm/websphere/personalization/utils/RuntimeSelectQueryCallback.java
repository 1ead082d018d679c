/*
 * Adapts the select-query callback interface to one of several SQL builders, chosen once at
 * construction from an integer vendor code. Every build method forwards unchanged to that single
 * wrapped callback, so the SQL text returned depends entirely on the builder the constructor
 * picked. The two maps are handed to that builder as given. Extending the adapter base and also
 * declaring the interface lets this class stand wherever either type is expected.
 */
package com.ibm.websphere.personalization.utils;

import com.ibm.websphere.query.base.IArithmeticCondition;
import com.ibm.websphere.query.base.IAttribute;
import com.ibm.websphere.query.base.ICondition;
import com.ibm.websphere.query.base.IFunction;
import com.ibm.websphere.query.base.ILimit;
import com.ibm.websphere.query.base.IOperator;
import com.ibm.websphere.query.base.IOrderBy;
import com.ibm.websphere.query.base.IOrderByExpression;
import com.ibm.websphere.query.base.IPredicate;
import com.ibm.websphere.query.base.IQuery;
import com.ibm.websphere.query.base.ISelectQuery;
import com.ibm.websphere.query.base.ISelectQueryCallback;
import com.ibm.websphere.query.base.IValue;
import com.ibm.websphere.query.base.QueryException;
import com.ibm.websphere.query.callbacks.CloudscapeSqlSelectQueryCallback;
import com.ibm.websphere.query.callbacks.DB2390SqlSelectQueryCallback;
import com.ibm.websphere.query.callbacks.DB2400SqlSelectQueryCallback;
import com.ibm.websphere.query.callbacks.DB2SqlSelectQueryCallback;
import com.ibm.websphere.query.callbacks.OracleSqlSelectQueryCallback;
import com.ibm.websphere.query.callbacks.SelectQueryCallbackAdapter;
import com.ibm.websphere.query.callbacks.SqlSelectQueryCallback;

import java.util.Map;

public class RuntimeSelectQueryCallback
	extends SelectQueryCallbackAdapter
	implements ISelectQueryCallback
{
	/**
	 * Set exactly once by the constructor's switch, never null afterwards and never replaced; all
	 * fifteen build methods read it.
	 */
	private ISelectQueryCallback wrappedCallback = null;
	
	// Picks the vendor-specific SQL callback for the given database vendor code
	public RuntimeSelectQueryCallback(Map propGrpTableColumnMappingMap, Map propertyDataTypeMap, int dbVendorCode) {
		// Codes map to builders as follows: 1, 10 and 11 to the DB2 builder; 2 and 9 to DB2400; 4
		// to Oracle; 6 to DB2390; 12 to Cloudscape. Any other code, including 0 or a negative
		// value, reaches the generic SqlSelectQueryCallback instead of failing.
		switch (dbVendorCode)
		{
			case 1: // fall through
			case 10: // fall through
			case 11:
				wrappedCallback = new DB2SqlSelectQueryCallback(propGrpTableColumnMappingMap, propertyDataTypeMap);
				break;
			case 2: // fall through
			case 9:
				wrappedCallback = new DB2400SqlSelectQueryCallback(propGrpTableColumnMappingMap, propertyDataTypeMap);
				break;
			case 4:
				wrappedCallback = new OracleSqlSelectQueryCallback(propGrpTableColumnMappingMap, propertyDataTypeMap);
				break;
			case 6:
				wrappedCallback = new DB2390SqlSelectQueryCallback(propGrpTableColumnMappingMap, propertyDataTypeMap);
				break;
			case 12:
				wrappedCallback = new CloudscapeSqlSelectQueryCallback(propGrpTableColumnMappingMap, propertyDataTypeMap);
				break;
			// Unlisted codes are not rejected, so a mistyped code still produces a working
			// callback with generic SQL.
			default:
				wrappedCallback = new SqlSelectQueryCallback(propGrpTableColumnMappingMap, propertyDataTypeMap);
				break;
		}
	}
	
	/**
	 * Like every method below, this has no logic of its own and passes any QueryException from the
	 * wrapped builder straight through.
	 */
	public String buildAttribute(IAttribute attribute)
		throws QueryException
	{
		return wrappedCallback.buildAttribute(attribute);
	}

	/* (non-Javadoc)
	 * @see com.ibm.websphere.query.base.ISelectQueryCallback#buildCondition(com.ibm.websphere.query.base.ICondition)
	 */
	public String buildCondition(ICondition condition)
		throws QueryException
	{
		return wrappedCallback.buildCondition(condition);
	}

	/* (non-Javadoc)
	 * @see com.ibm.websphere.query.base.ISelectQueryCallback#buildFunction(com.ibm.websphere.query.base.IFunction)
	 */
	public String buildFunction(IFunction function)
		throws QueryException
	{
		return wrappedCallback.buildFunction(function);
	}

	/* (non-Javadoc)
	 * @see com.ibm.websphere.query.base.ISelectQueryCallback#buildArithmeticCondition(com.ibm.websphere.query.base.IArithmeticCondition)
	 */
	public String buildArithmeticCondition(IArithmeticCondition arithmeticCondition)
		throws QueryException
	{
		return wrappedCallback.buildArithmeticCondition(arithmeticCondition);
	}

	/* (non-Javadoc)
	 * @see com.ibm.websphere.query.base.ISelectQueryCallback#buildOperator(com.ibm.websphere.query.base.IOperator)
	 */
	public String buildOperator(IOperator operator)
		throws QueryException
	{
		return wrappedCallback.buildOperator(operator);
	}

	/* (non-Javadoc)
	 * @see com.ibm.websphere.query.base.ISelectQueryCallback#buildOrderBy(com.ibm.websphere.query.base.IOrderBy)
	 */
	public String buildOrderBy(IOrderBy orderBy)
		throws QueryException
	{
		// The two buildOrderBy overloads are chosen by argument type at compile time, and each
		// forwards to the matching overload of the wrapped builder.
		return wrappedCallback.buildOrderBy(orderBy);
	}

	/* (non-Javadoc)
	 * @see com.ibm.websphere.query.base.ISelectQueryCallback#buildOrderBy(com.ibm.websphere.query.base.ISelectQuery)
	 */
	public String buildOrderBy(ISelectQuery selectQuery)
		throws QueryException
	{
		return wrappedCallback.buildOrderBy(selectQuery);
	}

	/* (non-Javadoc)
	 * @see com.ibm.websphere.query.base.ISelectQueryCallback#buildOrderByExpression(com.ibm.websphere.query.base.IOrderByExpression)
	 */
	public String buildOrderByExpression(IOrderByExpression orderByExpression)
		throws QueryException
	{
		return wrappedCallback.buildOrderByExpression(orderByExpression);
	}

	/* (non-Javadoc)
	 * @see com.ibm.websphere.query.base.ISelectQueryCallback#buildLimit(com.ibm.websphere.query.base.ILimit)
	 */
	public String buildLimit(ILimit limit)
		throws QueryException
	{
		// The limit clause text comes entirely from the wrapped builder, so it can differ from one
		// vendor code to another.
		return wrappedCallback.buildLimit(limit);
	}

	/* (non-Javadoc)
	 * @see com.ibm.websphere.query.base.ISelectQueryCallback#buildLimit(com.ibm.websphere.query.base.ISelectQuery)
	 */
	public String buildLimit(ISelectQuery selectQuery)
		throws QueryException
	{
		return wrappedCallback.buildLimit(selectQuery);
	}

	/* (non-Javadoc)
	 * @see com.ibm.websphere.query.base.ISelectQueryCallback#buildPredicate(com.ibm.websphere.query.base.IPredicate)
	 */
	public String buildPredicate(IPredicate predicate)
		throws QueryException
	{
		return wrappedCallback.buildPredicate(predicate);
	}

	/* (non-Javadoc)
	 * @see com.ibm.websphere.query.base.ISelectQueryCallback#buildPredicate(com.ibm.websphere.query.base.IQuery)
	 */
	public String buildPredicate(IQuery query)
		throws QueryException
	{
		return wrappedCallback.buildPredicate(query);
	}

	/* (non-Javadoc)
	 * @see com.ibm.websphere.query.base.ISelectQueryCallback#buildQuery(com.ibm.websphere.query.base.IQuery)
	 */
	public String buildQuery(IQuery query)
		throws QueryException
	{
		// The whole-query builders forward as well, so the wrapped builder decides how the parts
		// are put together. Its internal calls go to its own methods, so a subclass overriding a
		// part method here would not change what buildQuery or buildSelectQuery return.
		return wrappedCallback.buildQuery(query);
	}

	/* (non-Javadoc)
	 * @see com.ibm.websphere.query.base.ISelectQueryCallback#buildSelectQuery(com.ibm.websphere.query.base.ISelectQuery)
	 */
	public String buildSelectQuery(ISelectQuery selectQuery)
		throws QueryException
	{
		return wrappedCallback.buildSelectQuery(selectQuery);
	}

	/* (non-Javadoc)
	 * @see com.ibm.websphere.query.base.ISelectQueryCallback#buildValue(com.ibm.websphere.query.base.IValue)
	 */
	public String buildValue(IValue value)
		throws QueryException
	{
		// Value text, too, is produced only by the wrapped builder.
		return wrappedCallback.buildValue(value);
	}
}
