/*
 * Custom rule action whose runRule returns the greeting that initializeRuleParameters set, as the
 * single element of its result.
 */
package com.ibm.websphere.personalization.example;

import com.ibm.websphere.personalization.rules.ICustomAction;

/**
 * The example's custom action (rule rules/hello).
 */
public class HelloAction implements ICustomAction {
	private String greeting;

	public void initializeRuleParameters() {
		greeting = "Hello";
	}

	/**
	 * Called before initializeRuleParameters, this returns an array holding null.
	 */
	public Object[] runRule() {
		return new Object[] { greeting };
	}
}
