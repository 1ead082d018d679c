package com.ibm.websphere.query.base;

/**
 * A literal: a String, Number, java.util.Date, or a Collection or array of them for Operator.IN.
 */
public interface IValue {
	public Object getValue();
}
