/*
 * Mutable IOrderBy: add appends sort keys in call order and returns this for chaining.
 * getOrderByExpressions hands out the field's own list.
 */
package com.ibm.websphere.query.base;

import java.util.ArrayList;
import java.util.List;

public class OrderBy implements IOrderBy {
	private final List expressions = new ArrayList();

	/**
	 * @return this order
	 */
	public OrderBy add(IOrderByExpression expression) {
		expressions.add(expression);
		return this;
	}

	public List getOrderByExpressions() {
		return expressions;
	}
}
