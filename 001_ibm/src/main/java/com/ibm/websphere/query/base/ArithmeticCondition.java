/*
 * Immutable condition with an arithmetic step, e.g. (price * 2) > 10. The attribute, comparison
 * operator and operand go to Condition; the arithmetic operator and operand stay here.
 */
package com.ibm.websphere.query.base;

public class ArithmeticCondition extends Condition implements IArithmeticCondition {
	private final IOperator arithmeticOperator;
	private final Object arithmeticOperand;

	public ArithmeticCondition(IAttribute attribute, IOperator arithmeticOperator, Object arithmeticOperand, IOperator operator, Object operand) {
		super(attribute, operator, operand);
		this.arithmeticOperator = arithmeticOperator;
		this.arithmeticOperand = arithmeticOperand;
	}

	public IOperator getArithmeticOperator() {
		return arithmeticOperator;
	}

	public Object getArithmeticOperand() {
		return arithmeticOperand;
	}
}
