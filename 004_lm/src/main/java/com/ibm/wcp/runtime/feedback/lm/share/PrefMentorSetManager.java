/*
 * Gives PrefSetManager its mentor-set kind: init reads the names from db.applic.mentor.source, and
 * createInfo builds each entry as a PrefMentorSetInfo.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;

/**
 * The mentor sets named in db.applic.mentor.source (default user_mentor).
 */
public class PrefMentorSetManager extends PrefSetManager
{
	public boolean init(PrefDB pDB)
	{
		return init(pDB, "db.applic.mentor.source", "user_mentor");
	}

	protected PrefSetInfo createInfo(PrefDB pDB, int lSetID, String strName)
	{
		return new PrefMentorSetInfo(pDB, lSetID, strName);
	}

	public PrefMentorSetInfo getInfo(int lSetID)
	{
		// An id out of range falls back to set 0 inside getSet.
		return (PrefMentorSetInfo) getSet(lSetID);
	}
}
