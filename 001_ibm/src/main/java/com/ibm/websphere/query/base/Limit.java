/*
 * Immutable ILimit whose count is fixed when it is constructed.
 */
package com.ibm.websphere.query.base;

public class Limit implements ILimit {
	private final int count;

	public Limit(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}
}
