/*
 * Shared operator constants, each holding its SQL symbol; the public constructor allows others.
 * Equality is by instance, so a new Operator("=") is not equal to EQUAL.
 */
package com.ibm.websphere.query.base;

/**
 * The operators a query is built from.
 */
public class Operator implements IOperator {
	/**
	 * Joins for Predicate terms.
	 */
	public static final Operator AND = new Operator("AND");
	public static final Operator OR = new Operator("OR");

	/**
	 * Comparisons for a Condition; IS_NULL and IS_NOT_NULL take no operand.
	 */
	public static final Operator EQUAL = new Operator("=");
	public static final Operator NOT_EQUAL = new Operator("<>");
	public static final Operator LESS_THAN = new Operator("<");
	public static final Operator LESS_THAN_OR_EQUAL = new Operator("<=");
	public static final Operator GREATER_THAN = new Operator(">");
	public static final Operator GREATER_THAN_OR_EQUAL = new Operator(">=");
	public static final Operator LIKE = new Operator("LIKE");
	public static final Operator NOT_LIKE = new Operator("NOT LIKE");
	public static final Operator IN = new Operator("IN");
	public static final Operator NOT_IN = new Operator("NOT IN");
	public static final Operator IS_NULL = new Operator("IS NULL");
	public static final Operator IS_NOT_NULL = new Operator("IS NOT NULL");

	/**
	 * Arithmetic for IArithmeticCondition, applied to the attribute before the comparison.
	 */
	public static final Operator ADD = new Operator("+");
	public static final Operator SUBTRACT = new Operator("-");
	public static final Operator MULTIPLY = new Operator("*");
	public static final Operator DIVIDE = new Operator("/");

	private final String symbol;

	public Operator(String symbol) {
		this.symbol = symbol;
	}

	public String getSymbol() {
		return symbol;
	}

	/**
	 * Gives the symbol, so string concatenation writes e.g. NOT LIKE.
	 */
	public String toString() {
		return symbol;
	}
}
