/*
 * Immutable function on an attribute, e.g. UPPER. Attribute keeps the attribute's name, and this
 * class keeps the function's name.
 */
package com.ibm.websphere.query.base;

public class Function extends Attribute implements IFunction {
	private final String functionName;

	public Function(String functionName, String attributeName) {
		super(attributeName);
		this.functionName = functionName;
	}

	public String getFunctionName() {
		return functionName;
	}
}
