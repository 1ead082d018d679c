package com.ibm.wcp.runtime.feedback.lm.tools.sifter;

import com.ibm.wcp.runtime.feedback.lm.share.Mentor;
import com.ibm.wcp.runtime.feedback.lm.share.PrefEngine;
import com.ibm.wcp.runtime.feedback.lm.share.PrefMentorSetInfo;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRater;
import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;

/**
 * Sifter for an engine with a rating set. A rater may mentor when its mentor type allows it
 * and it rated at least mentor_cutoff items; its coverage is the share of all items it rated.
 * A mentor must be more similar (0..100) than sift_threshold_multiplier times 100, and the
 * square root of its coverage must exceed the mentor set's coverage_threshold (default 0).
 * With ignore_coverage=true only the similarity counts.
 */
public class RatingSifter extends BaseSifter
{
    public RatingSifter(PrefEngine pEngine, boolean boolVerbose)
    {
        super(pEngine, boolVerbose);
    }

    PrefMentorSetInfo getInfo()
    {
        return m_pDB.getMentorSetMgr().getInfo(getMentorSetID());
    }

    /** The items a rater contributes. */
    int getNumContributed(PrefRater pRater)
    {
        return pRater.getNumAllRatings(m_pEngine.getRatingSetID());
    }

    /** A user with mentors needs a new sift only when the set asks to recompute regardless of new data. */
    public boolean needSifting(PrefUser pUser)
    {
        return pUser.getNumMentors(getMentorSetID()) == 0 || !checkForNewData();
    }

    public boolean ignoreCoverage(PrefUser pUser)
    {
        return "true".equalsIgnoreCase(getInfo().getStringAttr("ignore_coverage"));
    }

    public float getSimilarityThreshold()
    {
        return getSiftThresholdMultiplier() * 100;
    }

    public float getCoverageThreshold()
    {
        Double dTemp = getInfo().getDoubleAttr("coverage_threshold");
        return dTemp == null ? 0 : dTemp.floatValue();
    }

    public boolean dumpConfig()
    {
        Logger.getLogger("Sifter").debug(getClass().getName() + " " + getName() + ": mentor set " + getMentorSetID()
            + ", mentors per user " + getNumMentorsPerUser() + ", mentor cutoff " + m_mentorCutoff
            + ", similarity threshold " + getSimilarityThreshold() + ", coverage threshold " + getCoverageThreshold());
        return true;
    }

    protected boolean passMentor(PrefRater pRater)
    {
        return pRater.canMentor(getMentorSetID()) && getNumContributed(pRater) >= m_mentorCutoff;
    }

    protected Mentor getMentor(PrefUser pRater)
    {
        return new Mentor(pRater, getNumContributed(pRater), m_pDB.getNumItemIDs());
    }
}
