/*
 * Custom rule action contract: initializeRuleParameters runs once after creation, and runRule
 * produces the results.
 */
package com.ibm.websphere.personalization.rules;

public interface ICustomAction {
  public Object[] runRule();
  public void initializeRuleParameters();
}
