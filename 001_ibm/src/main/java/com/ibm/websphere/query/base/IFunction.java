package com.ibm.websphere.query.base;

/**
 * A function applied to an attribute, such as UPPER; it stands wherever an attribute can.
 */
public interface IFunction extends IAttribute {
	public String getFunctionName();
}
