package com.ibm.websphere.query.base;

/**
 * A resource property, named as the resource names it.
 */
public interface IAttribute {
	public String getName();
}
