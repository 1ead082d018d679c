package com.ibm.websphere.query.base;

import java.util.List;

/**
 * Terms joined by one operator, Operator.AND or Operator.OR. Each term is an ICondition or a
 * nested IPredicate.
 */
public interface IPredicate {
	public IOperator getOperator();

	public List getTerms();
}
