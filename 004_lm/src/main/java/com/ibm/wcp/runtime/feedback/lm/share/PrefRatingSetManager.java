/*
 * Gives PrefSetManager its rating-set kind: init reads the names from db.applic.rating.source, and
 * createInfo builds each entry as a PrefRatingSetInfo.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

/**
 * The rating sets named in db.applic.rating.source (default user_rating).
 */
public class PrefRatingSetManager extends PrefSetManager
{
	public boolean init(PrefDB pDB)
	{
		return init(pDB, "db.applic.rating.source", "user_rating");
	}

	protected PrefSetInfo createInfo(PrefDB pDB, int lSetID, String strName)
	{
		return new PrefRatingSetInfo(pDB, lSetID, strName);
	}

	public PrefRatingSetInfo getInfo(int lSetID)
	{
		// An id out of range falls back to set 0 inside getSet.
		return (PrefRatingSetInfo) getSet(lSetID);
	}
}
