/*
 * Keeps one engine's mentor pool in memory and in its pool table. A build ranks users that have a
 * row and pass the sifter's mentor test, then rewrites the table. Loading reads the table back by
 * falling coverage, and updatePoolStats summarizes m_pool. notifyStop sets a flag that the load
 * and build loops check, so either can end early.
 */
package com.ibm.wcp.runtime.feedback.lm.tools.sifter;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDataSource;
import com.ibm.wcp.runtime.feedback.lm.share.Mentor;
import com.ibm.wcp.runtime.feedback.lm.share.MentorVector;
import com.ibm.wcp.runtime.feedback.lm.share.PrefEngine;
import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefMentorSetInfo;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRowSet;
import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;

import java.util.ArrayList;

/**
 * Builds, stores and loads the mentor pool of an engine's mentor set: the users the sifter
 * compares each user with. The pool table (mentor set attribute mentor_pool.table) holds
 * user_id, coverage, num_contributed and num_items. A build takes every user the sifter lets
 * mentor, best coverage first, up to the mentor set's mentor_pool.size (default 1000).
 */
public class MentorPoolMgr
{
    PrefEngine   m_pEngine;
    BaseSifter   m_pSifter;
    PrefDB       m_pDB;
    String       m_strTable;
    MentorVector m_pool = new MentorVector();
    /**
     * Filled only by updatePoolStats; getPoolMeanCvg and getPoolStdDev read it.
     */
    DoubleStats  m_stats = new DoubleStats();
    /**
     * Set by notifyStop; loadMentorPool stops adding mentors, and buildMentorPool returns false
     * before touching the table.
     */
    boolean      m_boolStop;

    public MentorPoolMgr(PrefEngine pEngine, BaseSifter pSifter)
    {
        m_pEngine = pEngine;
        m_pSifter = pSifter;
        m_pDB = pEngine.getDB();
        PrefMentorSetInfo info = m_pDB.getMentorSetMgr().getInfo(pEngine.getMentorSetID());
        m_strTable = m_pDB.getDBTableName(info.getStringAttr("mentor_pool.table"));
    }

    public void notifyStop()
    {
        m_boolStop = true;
    }

    public MentorVector getMentorPool()
    {
        return m_pool;
    }

    /** Reads the pool table; returns the number of mentors loaded. */
    public int loadMentorPool()
    {
        MentorVector pool = new MentorVector();
        PrefRowSet rows = new PrefRowSet();
        // Users that have no row are skipped. A failed query or an early stop still replaces the
        // pool, so it may be empty or partial.
        if (m_pDB.getFields("select user_id, num_contributed, num_items from " + m_strTable + " order by coverage desc", rows))
        {
            for (int i = 0; i < rows.getSize() && !m_boolStop; i++)
            {
                PrefRow row = rows.getRow(i);
                PrefUser user = PrefUser.findUser(m_pDB, row.getField(0).getIntValue());
                if (user.isLoaded())
                    pool.add(new Mentor(user, row.getField(1).getIntValue(), row.getField(2).getIntValue()));
            }
        }
        // m_pool is swapped for a new vector, so a vector got earlier from getMentorPool is left
        // as it was.
        m_pool = pool;
        return m_pool.size();
    }

    /** Mean and standard deviation of the pool's coverage; false for an empty pool. */
    public boolean updatePoolStats()
    {
        double dSum = 0, dSum2 = 0;
        for (int i = 0; i < m_pool.size(); i++)
        {
            double dCvg = ((Mentor) m_pool.get(i)).getCoverage();
            dSum += dCvg;
            dSum2 += dCvg * dCvg;
        }
        // An empty pool returns false and leaves the earlier mean and deviation in place.
        if (m_pool.size() == 0)
            return false;
        m_stats.mean = dSum / m_pool.size();
        // This is the population variance, E[x²] minus the squared mean, and max(0, …) keeps
        // rounding from giving a negative value. For coverages 0.2 and 0.4: mean 0.3, E[x²] 0.1,
        // variance 0.01, deviation 0.1.
        m_stats.stdDev = Math.sqrt(Math.max(0, dSum2 / m_pool.size() - m_stats.mean * m_stats.mean));
        return true;
    }

    public double getPoolMeanCvg()      { return m_stats.mean; }
    public double getPoolStdDev()       { return m_stats.stdDev; }

    /** True when the pool table is empty. */
    public boolean doPoolRebuild()
    {
        PrefField count = new PrefField();
        // A failed count also asks for a rebuild.
        return !m_pDB.getField(m_strTable, "count(*)", "", count) || count.getIntValue() == 0;
    }

    /** Picks the pool from all users and replaces the pool table with it. */
    public boolean buildMentorPool()
    {
        PrefRowSet users = new PrefRowSet();
        if (!m_pDB.getFields("select " + m_pDB.getDBFieldName(PrefDataSource.FD_UID) + " from "
            + m_pDB.getDBTableName(PrefDataSource.TD_USER_DATA), users))
            return false;
        ArrayList candidates = new ArrayList();
        ArrayList mentors = new ArrayList();
        for (int i = 0; i < users.getSize(); i++)
        {
            // Stopping here returns before the delete, so the table keeps its previous pool.
            if (m_boolStop)
                return false;
            PrefUser user = PrefUser.findUser(m_pDB, users.getRow(i).getField(0).getIntValue());
            // findUser loads the user, so a user whose row is missing is not loaded and is
            // skipped.
            if (!user.isLoaded() || !m_pSifter.passMentor(user))
                continue;
            Mentor mentor = m_pSifter.getMentor(user);
            // best coverage first: insert before the first candidate it beats
            MentorCandidate cand = new MentorCandidate(mentor.getCoverage(), user.getID());
            int iPos = 0;
            // The scan stops at the first candidate that is lessThan the new one. Both lists are
            // inserted at the same index, so mentors stays in candidate order.
            while (iPos < candidates.size() && !((MentorCandidate) candidates.get(iPos)).lessThan(cand))
                iPos++;
            candidates.add(iPos, cand);
            mentors.add(iPos, mentor);
        }
        Integer size = m_pDB.getMentorSetMgr().getInfo(m_pEngine.getMentorSetID()).getIntAttr("mentor_pool.size");
        // A missing mentor_pool.size means 1000; with 40 passing users and size 100, all 40 are
        // written.
        int lSize = Math.min(mentors.size(), size == null ? 1000 : size.intValue());

        PrefRowSet rows = new PrefRowSet();
        for (int i = 0; i < lSize; i++)
        {
            Mentor mentor = (Mentor) mentors.get(i);
            PrefRow row = new PrefRow();
            row.add(new PrefField(mentor.getMentor().getID()));
            PrefField cvg = new PrefField();
            cvg.setValue(mentor.getCoverage());
            row.add(cvg);
            row.add(new PrefField(mentor.getNumContributed()));
            row.add(new PrefField(mentor.getNumItems()));
            rows.add(row);
        }
        // A failed delete skips the insert. When no user qualifies, the table is left empty, so
        // doPoolRebuild returns true next time.
        boolean boolRet = m_pDB.updateFields("delete from " + m_strTable, new PrefRow());
        if (boolRet && rows.getSize() > 0)
            boolRet = m_pDB.updateFields("insert into " + m_strTable + " (user_id, coverage, num_contributed, num_items) values (?, ?, ?, ?)", rows);
        Logger.getLogger("Sifter").debug("Mentor pool of " + m_pEngine.getName() + ": " + lSize + " mentors");
        return boolRet;
    }
}
