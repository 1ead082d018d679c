/*
 * Immutable sort key pairing an attribute with its direction, ascending when the flag is true,
 * fixed at construction.
 */
package com.ibm.websphere.query.base;

public class OrderByExpression implements IOrderByExpression {
	private final IAttribute attribute;
	private final boolean ascending;

	public OrderByExpression(IAttribute attribute, boolean ascending) {
		this.attribute = attribute;
		this.ascending = ascending;
	}

	public IAttribute getAttribute() {
		return attribute;
	}

	public boolean isAscending() {
		return ascending;
	}
}
