package com.ibm.websphere.query.base;

import java.util.List;

/**
 * The IOrderByExpression objects to sort on, the first one foremost.
 */
public interface IOrderBy {
	public List getOrderByExpressions();
}
