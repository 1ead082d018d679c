package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

/**
 * A rating set: the users' ratings of items, kept in its table (default user_rating).
 * "&lt;set&gt;.unrated" is the value that means "no rating" (default 0).
 */
public class PrefRatingSetInfo extends PrefSetInfo
{
	public PrefRatingSetInfo(PrefDB pDB, int lSetID, String strName)
	{
		super(pDB, lSetID, strName, "user_rating");
	}

	public boolean isUnrated(short sValue)
	{
		Integer unrated = getIntAttr("unrated");
		return sValue == (unrated == null ? 0 : unrated.intValue());
	}
}
