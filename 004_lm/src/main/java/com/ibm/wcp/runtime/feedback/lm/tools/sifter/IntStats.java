package com.ibm.wcp.runtime.feedback.lm.tools.sifter;

/**
 * Holds a pair of int stats
 */
public class IntStats
{
    /**
     * Both values start at zero.
     */
    public IntStats()
    {
        v1 = 0;
        v2 = 0;
    }

    public int v1;
    public int v2;
}
