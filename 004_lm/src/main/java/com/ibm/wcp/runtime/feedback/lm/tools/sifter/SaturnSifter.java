package com.ibm.wcp.runtime.feedback.lm.tools.sifter;

import com.ibm.wcp.runtime.feedback.lm.share.PrefEngine;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRater;
import com.ibm.wcp.runtime.feedback.lm.share.PrefTransactionItemIterator;

/**
 * Sifter for an engine with a transaction family: as RatingSifter, but a rater contributes
 * the distinct items of its transactions.
 */
public class SaturnSifter extends RatingSifter
{
    public SaturnSifter(PrefEngine pEngine, boolean boolVerbose)
    {
        super(pEngine, boolVerbose);
    }

    int getNumContributed(PrefRater pRater)
    {
        PrefTransactionItemIterator it = pRater.getTransactions(m_pEngine.getTransactionFamilyID()).getItems();
        int lCount = 0;
        for (; it.hasMoreElements(); it.nextElement())
            lCount++;
        return lCount;
    }
}
