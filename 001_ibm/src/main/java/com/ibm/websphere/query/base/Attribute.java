/*
 * Immutable property name; Function extends it to add a function.
 */
package com.ibm.websphere.query.base;

public class Attribute implements IAttribute {
	private final String name;

	public Attribute(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
