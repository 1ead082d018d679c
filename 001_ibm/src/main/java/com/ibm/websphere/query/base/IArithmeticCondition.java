package com.ibm.websphere.query.base;

/**
 * A condition whose attribute is first combined with an arithmetic operand:
 * (attribute arithmeticOperator arithmeticOperand) operator operand.
 */
public interface IArithmeticCondition extends ICondition {
	public IOperator getArithmeticOperator();

	/**
	 * @return an IValue or an IAttribute
	 */
	public Object getArithmeticOperand();
}
