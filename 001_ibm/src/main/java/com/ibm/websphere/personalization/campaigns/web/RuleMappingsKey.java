/*
 * Wraps a mapping id so that RuleMappingValue can compare and hash mappings by id alone.
 */
package com.ibm.websphere.personalization.campaigns.web;

import java.io.Serializable;

public class RuleMappingsKey implements Serializable 
{
  public String ruleMappingId;
  
  private static final long serialVersionUID = 3206093459760846163L;

  public RuleMappingsKey(String argRuleMappingId)
  {
    ruleMappingId = argRuleMappingId;
  }

  public boolean equals(Object o) 
  {
    boolean equals = false;
    
    if (o instanceof RuleMappingsKey)
    {
      RuleMappingsKey otherKey = (RuleMappingsKey)o;
      // Equality is plain case-sensitive string equality of the ids, matching hashCode, which also
      // uses only the id.
      equals = this.ruleMappingId.equals(otherKey.ruleMappingId);
    }
    
    return equals;
  }

  public int hashCode() 
  {
    return ruleMappingId.hashCode();
  }
  
  public String toString()
  {
    return "RuleMappingsKey:  ruleMappingId=" + ruleMappingId;
  }
}
