package com.ibm.websphere.query.base;

/**
 * The greatest number of resources a query returns.
 */
public interface ILimit {
	public int getCount();
}
