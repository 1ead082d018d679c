package com.ibm.websphere.query.base;

/**
 * Compares an attribute with an operand: an IValue, another IAttribute, or null for the
 * operators that take none (Operator.IS_NULL, Operator.IS_NOT_NULL).
 */
public interface ICondition {
	public IAttribute getAttribute();

	public IOperator getOperator();

	public Object getOperand();
}
