package com.ibm.websphere.personalization.campaigns.web;

import java.io.Serializable;
import java.util.Date;

/**
 * Read view of a spot-to-rule-context mapping. Equality of RuleMappingValue is decided by getKey
 * alone.
 */
public interface RuleMappings extends Serializable
{
	public String getRuleMappingId();

	public String getCampaignName();

	public String getRuleContextId();

	public String getSpotName();

	public Date getMappingStart();

	public Date getMappingStop();

	/**
	 * @return the percentage split of this mapping
	 */
	public int getMappingSplit();

	/** Flag to indicate that this mapping is a default mapping. Default mappings do not
	 * map to or refer to a specific instance of a spot.
	 * @return true if this is a default mapping
	 */
	public boolean isDefault();

	public RuleMappingsKey getKey();

}
