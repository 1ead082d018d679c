package com.ibm.wcp.runtime.feedback.lm.tools.sifter;

/**
 * Holds the mean and standard deviation of a set of doubles
 */
public class DoubleStats
{
    /**
     * Both stats start at 0.0, the same values getSimilarityStats leaves for empty input.
     */
    public DoubleStats()
    {
        mean = 0.0;
        stdDev = 0.0;
    }

    public double mean;
    public double stdDev;
}
