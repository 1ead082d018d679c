package com.ibm.websphere.query.base;

public class Condition implements ICondition {
	private final IAttribute attribute;
	private final IOperator operator;
	private final Object operand;

	/**
	 * @param operand an IValue, an IAttribute, or null for IS NULL and IS NOT NULL
	 */
	public Condition(IAttribute attribute, IOperator operator, Object operand) {
		this.attribute = attribute;
		this.operator = operator;
		this.operand = operand;
	}

	public IAttribute getAttribute() {
		return attribute;
	}

	public IOperator getOperator() {
		return operator;
	}

	public Object getOperand() {
		return operand;
	}
}
