/*
 * One sort key of an IOrderBy: an attribute and its direction.
 */
package com.ibm.websphere.query.base;

public interface IOrderByExpression {
	public IAttribute getAttribute();

	public boolean isAscending();
}
