package com.ibm.wcp.runtime.feedback.lm.share;

import java.util.Iterator;

/**
 * Iterator over ratings; next() returns a PrefRating.
 */
public interface PrefRatingIterator extends Iterator
{
}
