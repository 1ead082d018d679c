package com.ibm.websphere.query.base;

/**
 * A query: the predicate that the selected resources must meet.
 */
public interface IQuery {
	/**
	 * @return the predicate, or null when every resource qualifies
	 */
	public IPredicate getPredicate();
}
