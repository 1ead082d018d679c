package com.ibm.wcp.runtime.feedback.lm.tools.sifter;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.share.Mentor;
import com.ibm.wcp.runtime.feedback.lm.share.MentorVector;
import com.ibm.wcp.runtime.feedback.lm.share.PrefEngine;
import com.ibm.wcp.runtime.feedback.lm.share.PrefMentorSetInfo;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRater;
import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;
import com.ibm.wcp.runtime.feedback.lm.util.DoubleIterator;
import com.ibm.wcp.runtime.feedback.lm.util.DoubleList;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;

import java.io.PrintStream;
import java.util.Iterator;

/**
 * Base, abstract sifter class.
 * This class provides common base functionality for all sifters
 * (engine, user, file, etc.)
 */
public abstract class BaseSifter
{
    /**
     * Constructor
     */
    public BaseSifter(PrefEngine pEngine, boolean boolVerbose)
    {
        // Setup the sift parameters...
        m_pDB = pEngine.getDB();
        m_pEngine = pEngine;
        // Defaults; initBaseParams may overwrite them from the mentor set definition and config.
        m_mentorCutoff = 4.0;
        m_fSiftThresholdMultiplier = 0.1f;
        m_boolStop = false;
        m_boolVerbose = boolVerbose;
        m_lMentorSetID = 0;
        m_numMentorsPerUser = 50;
        m_boolCheckForNewData = false;

        // Create a mentor pool manager instance to handle mentor pool building/loading
        m_pPoolMgr = new MentorPoolMgr(pEngine, this);

        // Needs m_pDB, m_pEngine and the pool manager set first.
        initBaseParams();
    }

    public MentorPoolMgr getMentorPoolMgr()
    {
        return m_pPoolMgr;
    }

    /**
     * Mentors per user come from the mentor set's "max_mentors", then
     * "sifter.all.tune.num_mentors", then "db.engine.tune.num_mentors". If none is set, the
     * current value (50 by default) stays. Always returns true.
     */
    public boolean initBaseParams()
    {
        // Use the engine's mentor set definition
        m_lMentorSetID = m_pEngine.getMentorSetID();

        PrefMentorSetInfo info = m_pDB.getMentorSetMgr().getInfo(m_lMentorSetID);

        // # mentors per user
        Integer iTemp = info.getIntAttr("max_mentors");

        if (iTemp == null)
        {
            // 2nd level is in the config file
            iTemp = m_pDB.getIntConfigValue("sifter.all.tune.num_mentors");

            if (iTemp == null)
            {
                iTemp = m_pDB.getIntConfigValue("db.engine.tune.num_mentors");
            }
        }

        if (iTemp != null)
        {
            m_numMentorsPerUser = iTemp.intValue();
        }

        // define if user ratings must have changed to resift
        String strTemp =
            info.getStringAttr("recompute_only_on_new_data");

        if (strTemp != null)
        {
            // Only "true", in any case, enables the check; any other value disables it, and an
            // absent attribute leaves it unchanged.
            m_boolCheckForNewData = strTemp.equalsIgnoreCase("true");
        }

        // Store the mentor cutoff value
        Double dTemp = info.getDoubleAttr("mentor_cutoff");

        // Unlike the other attributes, a missing cutoff resets the value to 4.0 rather than
        // keeping the current one.
        if (dTemp == null)
        {
            m_mentorCutoff = 4.0;
        }
        else
        {
            m_mentorCutoff = dTemp.doubleValue();
        }

        // Store the name for the database field which stores the mentor type
        m_strFldMentorType = info.getFieldName("mentor_type");

        // Load the sift threshold multiplier, if supplied in the mentorset def
        dTemp = info.getDoubleAttr("sift_threshold_multiplier");

        if (dTemp != null)
        {
            m_fSiftThresholdMultiplier = dTemp.floatValue();
        }

        return true;
    }

    public void notifyStop()
    {
        m_boolStop = true;

        // The pool manager is stopped too, so pool building or loading can also end.
        m_pPoolMgr.notifyStop();
    }

    /**
     * Initialize the sifter object...
     */
    public boolean init()
    {
        // Pre-load the mentor pool, then update its stats
        if (m_pPoolMgr.loadMentorPool() > 0)
        {
            // Stats are updated only when at least one mentor loaded; an empty pool makes init
            // return false.
            return m_pPoolMgr.updatePoolStats();
        }

        return false;
    }

    public boolean rebuildMentorPool()
    {
        return m_pPoolMgr.buildMentorPool();
    }

    /**
     * This is a "super" sift method that runs through all raters & tries to
     * sift for new users...
     */
    public boolean doPrimeRun()
    {
        // We need to find raters whom haven't sifted yet.
        // We will only attempt to dynamically sift for users if they do not
        // have mentors currently.
        Iterator pRaterIter = m_pDB.getRaters();

        // A null iterator means no raters, and the run still reports true.
        while (pRaterIter != null && pRaterIter.hasNext())
        {
            PrefRater rater = (PrefRater)pRaterIter.next();

            // Skip non-loaded ratings...
            if ((rater == null) || (!rater.isLoaded()))
            {
                continue;
            }

            PrefUser toUser = PrefUser.findUser(m_pDB, rater.getID());

            // Users who already have mentors in this set are left as they are; only those with
            // none are sifted.
            if (toUser.getNumMentors(m_lMentorSetID) > 0)
            {
                if (m_boolVerbose)
                {
                    Logger.getLogger("Sifter").debug("Skipping mentored user " + toUser.getID() + ".");
                }

                // Skip raters with existing mentors...
            }
            else
            {
                if (m_boolVerbose)
                {
                    Logger.getLogger("Sifter").debug(
                        "Processing unmentored user " + toUser.getID() + ".");
                }

                siftUser(toUser);
            }

            // Check termination flag here...
            if (stop())
            {
                break;
            }
        }

        return true;
    }

    /**
     * Accessors for the pool statistics...
     */
    public double getPoolMeanCvg()
    {
        return m_pPoolMgr.getPoolMeanCvg();
    }

    public double getPoolStdDev()
    {
        return m_pPoolMgr.getPoolStdDev();
    }

    /**
     * Subclasses must override these...
     */
    public abstract boolean needSifting(PrefUser pUser);

    /**
     * This method sifts for the raters, creates mentor lists & stores the info in
     * the db...
     */
    public void siftUser(PrefUser pUser, PrintStream pLogFile)
    {
        // Get the current mentor pool...
        MentorVector mentorPool = m_pPoolMgr.getMentorPool();

        // Limit the number of mentors per user
        MentorAccumulator mentorAccum = new MentorAccumulator(pUser, getMentorSetID(), m_numMentorsPerUser);

        // Check whether or not to ignore coverage during sifting...
        boolean booIgnoreCvg = ignoreCoverage(pUser);

        // Now run through the entire mentor pool & try to sift...
        Iterator poolIt = mentorPool.iterator(); int i = 0;

        // The stop flag is checked before each pool entry.
        while (poolIt.hasNext() && !stop())
        {
            Mentor mentor = (Mentor)poolIt.next();

            PrefUser pMentorUser = mentor.getMentor();

            // Don't sift yourself D'oh!
            if (pMentorUser.getID() != pUser.getID())
            {
                // Get similarity...
                double dSimilarity =
                    m_pEngine.getRaterSimilarity(pUser, pMentorUser);

                // Columns: mentor ID, similarity, coverage, contributed, items, similarity times
                // sqrt(coverage). With similarity 0.5 and coverage 0.36 the last is 0.3.
                if (pLogFile != null)
                {
                    pLogFile.println(
                        pMentorUser.getID() + " " + dSimilarity + " " +
                        mentor.getCoverage() + " " +
                        mentor.getNumContributed() + " " + mentor.getNumItems() +
                        " " + (dSimilarity * Math.sqrt(mentor.getCoverage())));
                }

                // If below similarity threshold then continue...
                if (dSimilarity <= getSimilarityThreshold())
                {
                    // The threshold is exclusive: a similarity equal to it is skipped.
                    continue;
                }

                // If ignoring coverage then enter mentor based only on similarity, otherwise do
                // coverage / similarity filtering...
                double  dCvg=1.0;
                float   fMentorVal;

                if (booIgnoreCvg)
                {
                    // dCvg is still 1.0 here, so the value is the similarity alone.
                    fMentorVal = (float)(dSimilarity * dCvg);
                    mentorAccum.addMentor(pMentorUser, fMentorVal);
                }
                else
                {
                    // Above the coverage threshold?  Ok... add the mentor...
                    dCvg = Math.sqrt(mentor.getCoverage());

                    // The threshold is compared with the square root of coverage, so a threshold
                    // of 0.5 needs coverage above 0.25.
                    if (dCvg > getCoverageThreshold())
                    {
                        fMentorVal = (float)(dSimilarity * dCvg);
                        mentorAccum.addMentor(pMentorUser, fMentorVal);
                    }
                }
            }
        }

        // make sure mentors are flushed into db...
        if (!stop())
        {
            // Skipped on stop. The MentorAccumulator constructor has already called clearMentors
            // for this set, so a stopped sift leaves the user with no mentors stored.
            mentorAccum.flush();
        }
    }

    public void siftUser(PrefUser pUser)
    {
        siftUser(pUser, null);
    }

    /**
     * This method sifts for the raters...using only the similarity values
     */
    public void siftUserBySimilarity(PrefUser pUser, PrintStream pLogFile)
    {
        if (pLogFile != null)
        {
            pLogFile.println("Sift by user similarity");
        }

        // Get the current mentor pool...
        MentorVector mentorPool = m_pPoolMgr.getMentorPool();

        // Limit the # mentors per user
        TopNMentorAccumulator mentorAccum =
            new TopNMentorAccumulator(pUser, getMentorSetID(), m_numMentorsPerUser);

        // Now run through the entire mentor pool & try to sift...
        Iterator poolIt = mentorPool.iterator(); int i = 0;

        while (poolIt.hasNext() && !stop())
        {
            Mentor mentor = (Mentor)poolIt.next();

            PrefUser pMentorUser = mentor.getMentor();

            // Don't sift yourself D'oh!
            if (pMentorUser.getID() != pUser.getID())
            {
                // Get similarity...
                double dSimilarity =
                    m_pEngine.getRaterSimilarity(pUser, pMentorUser);

                // Skip any non-positive similarity...
                if (dSimilarity <= 0.0)
                {
                    // No threshold is consulted; every positive similarity competes for the top N.
                    continue;
                }

                // The value to sift on is simply the similarity value...
                mentorAccum.addMentor(pMentorUser, (float)dSimilarity);
            }
        }

        // make sure mentors are flushed into db...
        if (!stop())
        {
            mentorAccum.flush(pLogFile);
        }
    }

    public void siftUserBySimilarity(PrefUser pUser)
    {
        siftUserBySimilarity(pUser, null);
    }

    /**
     * This method sifts for the raters, creates mentor lists & stores the info in
     * the db...
     */
    public void siftUserByCoverage(PrefUser pUser, PrintStream pLogFile)
    {
        if (pLogFile != null)
        {
            pLogFile.println("Sift by coverage + user similarity");
        }

        // Get the current mentor pool...
        MentorVector mentorPool = m_pPoolMgr.getMentorPool();

        // Limit the # mentors per user
        TopNMentorAccumulator topNAccum =
            new TopNMentorAccumulator(pUser, getMentorSetID(), m_numMentorsPerUser);

        // Now run through the entire mentor pool & try to sift...
        Iterator poolIt = mentorPool.iterator(); int i = 0;

        while (poolIt.hasNext() && !stop())
        {
            Mentor mentor = (Mentor)poolIt.next();

            PrefUser pMentorUser = mentor.getMentor();

            // Don't sift yourself D'oh!
            if (pMentorUser.getID() != pUser.getID())
            {
                // Get similarity...
                double dSimilarity =
                    m_pEngine.getRaterSimilarity(pUser, pMentorUser);

                // Skip any non-positive similarity...
                if (dSimilarity <= 0.0)
                {
                    continue;
                }

                // Weight the similarity by the square root of the coverage
                float fMentorVal =
                    (float)(dSimilarity * Math.sqrt(mentor.getCoverage()));

                // No coverage threshold applies. Mentors compete on similarity times
                // sqrt(coverage), e.g. 0.5 * sqrt(0.36) = 0.3.
                topNAccum.addMentor(pMentorUser, fMentorVal);
            }
        }

        // make sure mentors are flushed into db...
        if (!stop())
        {
            topNAccum.flush(pLogFile);
        }
    }

    public void siftUserByCoverage(PrefUser pUser)
    {
        siftUserByCoverage(pUser, null);
    }

    public boolean doPoolRebuild()
    {
        return m_pPoolMgr.doPoolRebuild();
    }

    public boolean stop()
    {
        return m_boolStop;
    }

    public int getMentorSetID()
    {
        return m_lMentorSetID;
    }

    public int getNumMentorsPerUser()
    {
        return m_numMentorsPerUser;
    }

    /**
     * When true, siftUser scores mentors by similarity alone and skips the coverage test.
     */
    public abstract boolean ignoreCoverage(PrefUser pUser);

    /**
     * Exclusive lower bound on similarity in siftUser.
     */
    public abstract float getSimilarityThreshold();

    /**
     * Compared against the square root of a mentor's coverage, not the raw coverage.
     */
    public abstract float getCoverageThreshold();

    public abstract boolean dumpConfig();

    public String getName()
    {
        return m_pEngine.getName();
    }

    public void clearPool()
    {
        // Discards the current manager and its pool in favour of a new one built from the engine.
        m_pPoolMgr = new MentorPoolMgr(m_pEngine, this);
    }

    public float getSiftThresholdMultiplier()
    {
        return m_fSiftThresholdMultiplier;
    }

    /**
     * Protected methods
     */
    protected abstract boolean passMentor(PrefRater pRater);

    protected abstract Mentor getMentor(PrefUser pRater);

    /**
     * Taken from the mentor set's "recompute_only_on_new_data" attribute.
     */
    protected boolean checkForNewData()
    {
        return m_boolCheckForNewData;
    }

    public String typeFieldString()
    {
        return m_strFldMentorType;
    }

    /**
     * Population mean and standard deviation from the sum and the sum of squares. Empty input
     * returns false with both stats at 0.0.
     */
    private boolean getSimilarityStats(DoubleList simVec, DoubleStats stats)
    {
        // Range value, sum & sum of squares
        int count = 0;
        double sum = 0.0; double sum2 = 0.0;

        stats.mean = 0.0;
        stats.stdDev = 0.0;

        DoubleIterator it = simVec.iterator();

        while (it.hasNext())
        {
            double similarity = it.next();

            sum += similarity; sum2 += (similarity * similarity);

            ++count;
        }

        if (count == 0)
        {
            return false;
        }

        // Compute statistics
        stats.mean = sum / count;
        // For {1, 3}: mean 2, sum2/count 5, 5 - 4 = 1, so stdDev is 1.
        stats.stdDev = Math.sqrt( (sum2 / count) - (stats.mean * stats.mean));

        return true;
    }

    /**
     * Members
     */
    int m_lMentorSetID;
    int m_numMentorsPerUser;
    double m_mentorCutoff;
    boolean m_boolStop;
    boolean m_boolVerbose;
    boolean m_boolCheckForNewData;
    PrefDB m_pDB;
    PrefEngine m_pEngine;
    String m_strFldMentorType;
    MentorPoolMgr m_pPoolMgr;
    float m_fSiftThresholdMultiplier;
}
