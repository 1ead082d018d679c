/*
 * Turns a query tree into one SQL string. buildSelectQuery calls the clause builders in SQL order,
 * and predicates recurse through their terms down to buildAttribute and buildLiteral. buildFrom
 * walks the same tree separately to find tables. The only state is the two maps given at
 * construction, which this class only reads.
 */
package com.ibm.websphere.query.callbacks;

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
import com.ibm.websphere.query.base.IValue;
import com.ibm.websphere.query.base.QueryException;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds standard SQL. Attribute names go through the first map to their "TABLE.COLUMN" (a name
 * the map lacks is used as it is); the FROM clause names the query's collection, through the same
 * map, and the table of every qualified column. The second map gives the Java class name of an
 * attribute's values: a value compared with a numeric attribute is written as a number, any other
 * value by its own type. The vendor subclasses change the timestamp literal and the limit.
 */
public class SqlSelectQueryCallback extends SelectQueryCallbackAdapter {
	/**
	 * Maps an attribute or collection name to its column or table text; when null, names are used
	 * as they are.
	 */
	private final Map propGrpTableColumnMappingMap;
	/**
	 * Maps an attribute name to the Java class name of its values and is read by getDataType; when
	 * null, no types are known.
	 */
	private final Map propertyDataTypeMap;

	/**
	 * Either map may be null.
	 */
	public SqlSelectQueryCallback(Map propGrpTableColumnMappingMap, Map propertyDataTypeMap) {
		this.propGrpTableColumnMappingMap = propGrpTableColumnMappingMap;
		this.propertyDataTypeMap = propertyDataTypeMap;
	}

	/**
	 * A query that is not a select gives only its predicate text, without WHERE, or an empty
	 * string when it has no predicate.
	 */
	public String buildQuery(IQuery query) throws QueryException {
		if (query instanceof ISelectQuery) {
			return buildSelectQuery((ISelectQuery) query);
		}
		return query.getPredicate() == null ? "" : buildPredicate(query.getPredicate());
	}

	public String buildSelectQuery(ISelectQuery selectQuery) throws QueryException {
		// Each helper returns its text with a leading blank, or an empty string, so with title
		// mapped to DOCS.TITLE and Docs to DOCS the result reads SELECT DOCS.TITLE FROM DOCS WHERE
		// ... ORDER BY ...
		StringBuffer sql = new StringBuffer("SELECT ");
		List selectList = selectQuery.getSelectList();
		if (selectList == null || selectList.isEmpty()) {
			sql.append("*");
		}
		for (int i = 0; selectList != null && i < selectList.size(); i++) {
			sql.append(i == 0 ? "" : ", ").append(buildAttribute((IAttribute) selectList.get(i)));
		}
		sql.append(" FROM ").append(buildFrom(selectQuery));
		sql.append(buildPredicate(selectQuery));
		sql.append(buildOrderBy(selectQuery));
		sql.append(buildLimit(selectQuery));
		return sql.toString();
	}

	public String buildPredicate(IQuery query) throws QueryException {
		IPredicate predicate = query.getPredicate();
		// An empty predicate gives no clause at all rather than a bare WHERE.
		if (predicate == null || predicate.getTerms().isEmpty()) {
			return "";
		}
		return " WHERE " + buildPredicate(predicate);
	}

	public String buildPredicate(IPredicate predicate) throws QueryException {
		StringBuffer sql = new StringBuffer();
		// Terms are joined with this predicate's operator symbol, e.g. a = 1 AND b = 2.
		String operator = buildOperator(predicate.getOperator());
		for (Iterator it = predicate.getTerms().iterator(); it.hasNext();) {
			Object term = it.next();
			if (sql.length() > 0) {
				sql.append(' ').append(operator).append(' ');
			}
			// The arithmetic test comes first: an arithmetic condition is also an ICondition, and
			// buildCondition would drop its operator and operand.
			if (term instanceof IArithmeticCondition) {
				sql.append(buildArithmeticCondition((IArithmeticCondition) term));
			} else if (term instanceof ICondition) {
				sql.append(buildCondition((ICondition) term));
			} else if (term instanceof IPredicate) {
				// Parentheses keep a nested predicate's grouping under a different operator, e.g.
				// a = 1 AND (b = 2 OR c = 3).
				sql.append('(').append(buildPredicate((IPredicate) term)).append(')');
			} else {
				throw new QueryException("not a condition or predicate: " + term);
			}
		}
		return sql.toString();
	}

	public String buildCondition(ICondition condition) throws QueryException {
		return buildAttribute(condition.getAttribute()) + buildComparison(condition);
	}

	public String buildArithmeticCondition(IArithmeticCondition arithmeticCondition) throws QueryException {
		// Brackets the attribute and its arithmetic operand before the comparison, e.g. (PRICE *
		// 2) > 10; the operand takes the attribute's data type.
		return "(" + buildAttribute(arithmeticCondition.getAttribute()) + " " + buildOperator(arithmeticCondition.getArithmeticOperator()) + " "
			+ buildOperand(arithmeticCondition.getArithmeticOperand(), arithmeticCondition.getAttribute()) + ")" + buildComparison(arithmeticCondition);
	}

	/**
	 * The operator and operand of a condition, each after a blank; no operand after IS NULL and
	 * the like.
	 */
	protected String buildComparison(ICondition condition) throws QueryException {
		String operator = " " + buildOperator(condition.getOperator());
		if (condition.getOperand() == null) {
			return operator;
		}
		return operator + " " + buildOperand(condition.getOperand(), condition.getAttribute());
	}

	protected String buildOperand(Object operand, IAttribute attribute) throws QueryException {
		if (operand instanceof IAttribute) {
			return buildAttribute((IAttribute) operand);
		}
		if (operand instanceof IValue) {
			// The literal takes the data type of the condition's attribute, so the string 5
			// compared with a java.lang.Integer attribute is written 5, not '5'.
			return buildLiteral(((IValue) operand).getValue(), getDataType(attribute));
		}
		throw new QueryException("not a value or attribute: " + operand);
	}

	public String buildAttribute(IAttribute attribute) throws QueryException {
		if (attribute instanceof IFunction) {
			return buildFunction((IFunction) attribute);
		}
		return getColumn(attribute.getName());
	}

	public String buildFunction(IFunction function) throws QueryException {
		// The function name wraps the mapped column, e.g. UPPER(DOCS.TITLE).
		return function.getFunctionName() + "(" + getColumn(function.getName()) + ")";
	}

	public String buildOperator(IOperator operator) throws QueryException {
		return operator.getSymbol();
	}

	public String buildValue(IValue value) throws QueryException {
		// With no data type, the value is written by its own Java type.
		return buildLiteral(value.getValue(), null);
	}

	public String buildOrderBy(ISelectQuery selectQuery) throws QueryException {
		IOrderBy orderBy = selectQuery.getOrderBy();
		if (orderBy == null || orderBy.getOrderByExpressions().isEmpty()) {
			return "";
		}
		return " ORDER BY " + buildOrderBy(orderBy);
	}

	public String buildOrderBy(IOrderBy orderBy) throws QueryException {
		StringBuffer sql = new StringBuffer();
		for (Iterator it = orderBy.getOrderByExpressions().iterator(); it.hasNext();) {
			sql.append(sql.length() == 0 ? "" : ", ").append(buildOrderByExpression((IOrderByExpression) it.next()));
		}
		return sql.toString();
	}

	public String buildOrderByExpression(IOrderByExpression orderByExpression) throws QueryException {
		return buildAttribute(orderByExpression.getAttribute()) + (orderByExpression.isAscending() ? " ASC" : " DESC");
	}

	public String buildLimit(ISelectQuery selectQuery) throws QueryException {
		// Adds the leading blank only when a limit exists; Oracle overrides this method to return
		// an empty string.
		return selectQuery.getLimit() == null ? "" : " " + buildLimit(selectQuery.getLimit());
	}

	public String buildLimit(ILimit limit) throws QueryException {
		return "FETCH FIRST " + limit.getCount() + " ROWS ONLY";
	}

	/**
	 * A timestamp literal; this one is the SQL standard's.
	 */
	protected String buildTimestamp(Date date) {
		// A new formatter on each call keeps calls from sharing formatter state; it formats in the
		// JVM's default time zone.
		return "TIMESTAMP '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date) + "'";
	}

	/**
	 * Writes a value as an SQL literal: strings quoted with inner quotes doubled, numbers as they
	 * are, dates by buildTimestamp, a collection or array as a parenthesized list for IN.
	 *
	 * @param dataType the Java class name of the compared attribute's values, or null
	 */
	protected String buildLiteral(Object value, String dataType) throws QueryException {
		// The checks run in this order and the first that fits decides; null becomes the bare
		// keyword NULL.
		if (value == null) {
			return "NULL";
		}
		if (value instanceof Collection) {
			// A collection becomes an array, so both take the same list path.
			value = ((Collection) value).toArray();
		}
		if (value instanceof Object[]) {
			Object[] values = (Object[]) value;
			StringBuffer list = new StringBuffer("(");
			for (int i = 0; i < values.length; i++) {
				// Each element is written recursively with the same data type, so [1, 2] gives (1,
				// 2).
				list.append(i == 0 ? "" : ", ").append(buildLiteral(values[i], dataType));
			}
			return list.append(')').toString();
		}
		if (value instanceof Date) {
			return buildTimestamp((Date) value);
		}
		// A number compared with a java.lang.String attribute falls through to quoting, so 5 gives
		// '5'.
		if (value instanceof Number && !String.class.getName().equals(dataType)) {
			return value.toString();
		}
		if (isNumericType(dataType)) {
			try {
				// Text for a numeric attribute is trimmed and parsed, so ' 007 ' gives 7 and '1e3'
				// gives 1000; any other text fails with QueryException.
				return new BigDecimal(value.toString().trim()).toPlainString();
			} catch (NumberFormatException e) {
				throw new QueryException("not a number: " + value, e);
			}
		}
		// Inner quotes are doubled: O'Brien gives 'O''Brien'.
		return "'" + value.toString().replace("'", "''") + "'";
	}

	protected boolean isNumericType(String dataType) {
		if (dataType == null) {
			return false;
		}
		try {
			// A type is numeric when the named class is Number or a subclass of it; a name that
			// cannot be loaded counts as not numeric.
			return Number.class.isAssignableFrom(Class.forName(dataType));
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	protected String getDataType(IAttribute attribute) {
		return propertyDataTypeMap == null || attribute == null ? null : (String) propertyDataTypeMap.get(attribute.getName());
	}

	protected String getColumn(String name) {
		Object column = propGrpTableColumnMappingMap == null ? null : propGrpTableColumnMappingMap.get(name);
		return column == null ? name : column.toString();
	}

	/**
	 * The query's collection, then the table of each qualified column it uses, each once.
	 */
	protected String buildFrom(ISelectQuery selectQuery) throws QueryException {
		// A linked set keeps the order in which tables are first seen and drops repeats, so the
		// collection's table comes first and each table is named once.
		Set tables = new LinkedHashSet();
		if (selectQuery.getCollectionName() != null) {
			tables.add(getColumn(selectQuery.getCollectionName()));
		}
		if (selectQuery.getSelectList() != null) {
			for (Iterator it = selectQuery.getSelectList().iterator(); it.hasNext();) {
				addTable(tables, it.next());
			}
		}
		addTable(tables, selectQuery.getPredicate());
		if (selectQuery.getOrderBy() != null) {
			for (Iterator it = selectQuery.getOrderBy().getOrderByExpressions().iterator(); it.hasNext();) {
				addTable(tables, ((IOrderByExpression) it.next()).getAttribute());
			}
		}
		if (tables.isEmpty()) {
			throw new QueryException("no collection or table to select from");
		}
		StringBuffer from = new StringBuffer();
		for (Iterator it = tables.iterator(); it.hasNext();) {
			from.append(from.length() == 0 ? "" : ", ").append(it.next());
		}
		return from.toString();
	}

	/**
	 * Walks any query part and adds the table part of each qualified column it finds; values and
	 * null add nothing.
	 */
	private void addTable(Set tables, Object part) {
		if (part instanceof IAttribute) {
			String column = getColumn(((IAttribute) part).getName());
			// The table is everything before the last dot: SCHEMA.DOCS.TITLE gives SCHEMA.DOCS. An
			// unqualified name, or one that starts with a dot, adds nothing.
			int dot = column.lastIndexOf('.');
			if (dot > 0) {
				tables.add(column.substring(0, dot));
			}
		} else if (part instanceof IArithmeticCondition) {
			// Adds the arithmetic condition's extra operand here; as an ICondition it also passes
			// the check below, which adds its attribute and compared operand.
			addTable(tables, ((IArithmeticCondition) part).getArithmeticOperand());
		}
		if (part instanceof ICondition) {
			addTable(tables, ((ICondition) part).getAttribute());
			addTable(tables, ((ICondition) part).getOperand());
		} else if (part instanceof IPredicate) {
			for (Iterator it = ((IPredicate) part).getTerms().iterator(); it.hasNext();) {
				addTable(tables, it.next());
			}
		}
	}
}
