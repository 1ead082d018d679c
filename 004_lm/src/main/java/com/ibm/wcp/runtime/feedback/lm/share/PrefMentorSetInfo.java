package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

/**
 * A mentor set: the mentors the sifter finds for each user, kept in its table (default
 * user_mentor). Its attributes (sift_pri, mentor_pool.table, max_mentors, ...) steer the sifter.
 */
public class PrefMentorSetInfo extends PrefSetInfo
{
	public PrefMentorSetInfo(PrefDB pDB, int lSetID, String strName)
	{
		super(pDB, lSetID, strName, "user_mentor");
	}
}
