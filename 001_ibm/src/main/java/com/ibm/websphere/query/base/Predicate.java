package com.ibm.websphere.query.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions and nested predicates, all joined by AND or all by OR.
 */
public class Predicate implements IPredicate {
	private final IOperator operator;
	private final List terms = new ArrayList();

	public Predicate() {
		this(Operator.AND);
	}

	public Predicate(IOperator operator) {
		this.operator = operator;
	}

	/**
	 * @param term an ICondition or an IPredicate
	 * @return this predicate
	 */
	public Predicate add(Object term) {
		terms.add(term);
		return this;
	}

	public IOperator getOperator() {
		return operator;
	}

	public List getTerms() {
		return terms;
	}
}
