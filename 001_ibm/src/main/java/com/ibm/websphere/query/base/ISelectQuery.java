package com.ibm.websphere.query.base;

import java.util.List;

/**
 * A query that selects attributes of the resources of one collection, in an order and up to a
 * limit.
 */
public interface ISelectQuery extends IQuery {
	/**
	 * @return the name of the collection (table) to select from, or null
	 */
	public String getCollectionName();

	/**
	 * @return the IAttribute objects to select; empty selects all of them
	 */
	public List getSelectList();

	/**
	 * @return the order, or null
	 */
	public IOrderBy getOrderBy();

	/**
	 * @return the limit, or null
	 */
	public ILimit getLimit();
}
