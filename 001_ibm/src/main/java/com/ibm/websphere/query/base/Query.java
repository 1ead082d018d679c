package com.ibm.websphere.query.base;

import com.ibm.websphere.query.callbacks.SqlSelectQueryCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * A select from one resource collection. The query holds no query language of its own: a
 * callback gives it one.
 */
public class Query implements ISelectQuery {
	private final String collectionName;
	private final List selectList = new ArrayList();
	private IPredicate predicate = null;
	private IOrderBy orderBy = null;
	private ILimit limit = null;

	public Query(String collectionName) {
		this.collectionName = collectionName;
	}

	public Query(String collectionName, IPredicate predicate) {
		this(collectionName);
		this.predicate = predicate;
	}

	/**
	 * Returns the text of the query in the language of the callback.
	 */
	public String buildString(ISelectQueryCallback callback) throws QueryException {
		return callback.buildQuery(this);
	}

	/**
	 * @return this query
	 */
	public Query addSelect(IAttribute attribute) {
		selectList.add(attribute);
		return this;
	}

	public String getCollectionName() {
		return collectionName;
	}

	public List getSelectList() {
		return selectList;
	}

	public IPredicate getPredicate() {
		return predicate;
	}

	public void setPredicate(IPredicate predicate) {
		this.predicate = predicate;
	}

	public IOrderBy getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(IOrderBy orderBy) {
		this.orderBy = orderBy;
	}

	public ILimit getLimit() {
		return limit;
	}

	public void setLimit(ILimit limit) {
		this.limit = limit;
	}

	/**
	 * The generic SQL text, so that equal queries give equal strings (cache ids are made from it).
	 */
	public String toString() {
		try {
			return buildString(new SqlSelectQueryCallback(null, null));
		} catch (QueryException e) {
			return super.toString();
		}
	}
}
