package com.ibm.websphere.personalization.campaigns.web;

import java.io.Serializable;
import java.util.Date;

/**
 * Holds one mapping from a spot to a rule context. Its identity is the mapping id alone, carried
 * by the key that both constructors build.
 */
public class RuleMappingValue implements RuleMappings, Serializable
{
	private String ruleMappingId;
	private String campaignName;
	private String spotName;
	private String ruleContextId;
	private int mappingSplit;

	private Date mappingStart;
	private Date mappingStop;
	private RuleMappingsKey key;
	
	/**
	 * Indicates if this mapping is a default mapping.
	 */
	private boolean isDefault;

	public RuleMappingValue(String ruleMappingId, String campaignName, String spotName, String ruleContextId, int mappingSplit, java.util.Date mappingStart, java.util.Date mappingStop, boolean isDefault)
	{
		this.ruleMappingId = ruleMappingId;
		this.campaignName = campaignName;
		this.spotName = spotName;
		this.ruleContextId = ruleContextId;
		this.mappingSplit = mappingSplit;
		this.mappingStart = mappingStart;
		this.mappingStop = mappingStop;
		this.isDefault = isDefault;
		this.key = new RuleMappingsKey(ruleMappingId);
	}

	/**
	 * Sets only the id and leaves other fields null, 0 or false. Such an instance never passes
	 * isValid but can still be compared by equals.
	 */
	public RuleMappingValue(String ruleMappingId)
	{
		this.ruleMappingId = ruleMappingId;
		this.key = new RuleMappingsKey(ruleMappingId);
	}

	/** @return the id of this mapping */
	public String getRuleMappingId()
	{
		return ruleMappingId;
	}

	/** @return the name of the <code>RuleCampaign</code> that defines this mapping */
	public String getCampaignName()
	{
		return campaignName;
	}

	public String getSpotName()
	{
		return spotName;
	}

	/** set the spot name for this mapping */
	public void setSpotName(String spotName)
	{
		this.spotName = spotName;
	}

	/** @return the rule-context id that defines this mapping */
	public String getRuleContextId()
	{
		return ruleContextId;
	}

	public void setRuleContextId(String ruleContextId)
	{
		this.ruleContextId = ruleContextId;
	}

	/** @return the percentage of requests that should be mapped */
	public int getMappingSplit()
	{
		return mappingSplit;
	}

	/** set the percentage of requests that should be mapped */
	public void setMappingSplit(int mappingSplit)
	{
		this.mappingSplit = mappingSplit;
	}

	/** @return the <code>Date</code> when this mapping starts to become active */
	public java.util.Date getMappingStart()
	{
		return mappingStart;
	}

	/** set the <code>Date</code> when this mapping starts to become active */
	public void setMappingStart(java.util.Date mappingStart)
	{
		this.mappingStart = mappingStart;
	}

	/** @return the <code>Date</code> when this mapping should stop to be active */
	public java.util.Date getMappingStop()
	{
		return mappingStop;
	}

	/** set the <code>Date</code> when this mapping should stop to be active */
	public void setMappingStop(java.util.Date mappingStop)
	{
		this.mappingStop = mappingStop;
	}

	/**
	 * Checks if this RuleMapping is valid, that is, all attributes of the mapping object are set
	 * and the end date has not been passed yet.
	 * @return true if the mapping object is valid
	 */
	public boolean isValid()
	{
		// A spot name of spaces passes but an empty one fails, so a default mapping with an empty
		// spot path is not valid. The stop instant itself still counts as valid, and the start
		// date is never compared with now.
		boolean isValid = (ruleContextId != null && ruleContextId.length() > 0 && spotName != null && spotName.length() > 0 && mappingStart != null && mappingStop != null && !new java.util.Date().after(mappingStop));
		return isValid;
	}

	public boolean equals(Object o)
	{
		boolean equals = false;
		if (o instanceof RuleMappingValue)
		{
			RuleMappingValue ejb = (RuleMappingValue) o;
			// Only keys are compared, so mappings with the same id but different fields are equal.
			// An instance of another RuleMappings class is never equal.
			equals = getKey().equals(ejb.getKey());
		}
		return equals;
	}

	/** hash code based on the ruleMappingID */
	public int hashCode()
	{
		// Throws NullPointerException when the id is null, as equals does through the key.
		return ruleMappingId.hashCode();
	}

	public String toString()
	{
		StringBuffer out = new StringBuffer("RuleMappingValue:  ");
		out.append("ruleMappingId=" + ruleMappingId);
		out.append(", campaignName=" + campaignName);
		out.append(", spotName=" + spotName);
		out.append(", ruleContextId=" + ruleContextId);
		out.append(", split=" + mappingSplit);
		out.append(", start=" + mappingStart);
		out.append(", stop=" + mappingStop);
		return out.toString();
	}

	public void setCampaignName(String newValue)
	{
		campaignName = newValue;
	}

	public void setRuleMappingId(String newValue)
	{
		ruleMappingId = newValue;
		key = new RuleMappingsKey(newValue);
	}

	public RuleMappingsKey getKey()
	{
		return key;
	}

	public boolean isDefault()
	{
		return isDefault;
	}

	public void setDefault(boolean isDefault)
	{
		this.isDefault = isDefault;
	}
}
