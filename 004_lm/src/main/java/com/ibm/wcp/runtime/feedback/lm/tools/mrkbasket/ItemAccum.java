package com.ibm.wcp.runtime.feedback.lm.tools.mrkbasket;

/**
 * One item bought together with a given item: the other item, the number of times they were
 * bought together and the confidence (that number over the baskets that hold the given item).
 */
public class ItemAccum
{
    private int    m_iItemID;
    private int    m_lCount;
    private double m_dConfidence;

    public ItemAccum(int iItemID, int lCount, double dConfidence)
    {
        m_iItemID = iItemID;
        m_lCount = lCount;
        m_dConfidence = dConfidence;
    }

    public int getItemID()          { return m_iItemID; }
    public int getCount()           { return m_lCount; }
    public double getConfidence()   { return m_dConfidence; }
}
