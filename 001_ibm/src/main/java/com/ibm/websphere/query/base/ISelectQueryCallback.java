package com.ibm.websphere.query.base;

/**
 * Turns the parts of a query into the text of one query language. Query.buildString starts at
 * buildQuery; the other methods build the parts, each calling back for the parts within.
 */
public interface ISelectQueryCallback {
	public String buildAttribute(IAttribute attribute) throws QueryException;

	public String buildCondition(ICondition condition) throws QueryException;

	public String buildFunction(IFunction function) throws QueryException;

	public String buildArithmeticCondition(IArithmeticCondition arithmeticCondition) throws QueryException;

	public String buildOperator(IOperator operator) throws QueryException;

	public String buildOrderBy(IOrderBy orderBy) throws QueryException;

	/**
	 * @return the order clause of the query, empty when it has no order
	 */
	public String buildOrderBy(ISelectQuery selectQuery) throws QueryException;

	public String buildOrderByExpression(IOrderByExpression orderByExpression) throws QueryException;

	public String buildLimit(ILimit limit) throws QueryException;

	/**
	 * @return the limit clause of the query, empty when it has no limit
	 */
	public String buildLimit(ISelectQuery selectQuery) throws QueryException;

	public String buildPredicate(IPredicate predicate) throws QueryException;

	/**
	 * @return the where clause of the query, empty when it has no predicate
	 */
	public String buildPredicate(IQuery query) throws QueryException;

	public String buildQuery(IQuery query) throws QueryException;

	public String buildSelectQuery(ISelectQuery selectQuery) throws QueryException;

	public String buildValue(IValue value) throws QueryException;
}
