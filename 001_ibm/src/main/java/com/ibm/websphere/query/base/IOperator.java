package com.ibm.websphere.query.base;

/**
 * A comparison, logical or arithmetic operator, named by its SQL symbol.
 */
public interface IOperator {
	public String getSymbol();
}
