/*
 * Holds one object, null allowed, as a query's literal operand value.
 */
package com.ibm.websphere.query.base;

public class Value implements IValue {
	private final Object value;

	public Value(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
