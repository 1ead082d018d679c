/*
 * Orders scheduled jobs by their next fire time, so the earlier job sorts first.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

//*******************************************************************
//*                                                                 *
//* File : CompareCron.java		                                    *
//* Description : Compares two events based on next execution time *
//*                                                                 *
//*******************************************************************
public class CompareCron implements Comparator
{
	//***********
	// Behaviors
	//***********
	public boolean compare(Object x, Object y)
	{
		if(x instanceof LMEventInfo && y instanceof LMEventInfo)
		{
			// True only when x fires strictly before y; equal times, or either argument not being
			// an LMEventInfo, give false.
			return((LMEventInfo)x).getNextScheduleTime().before(((LMEventInfo)y).getNextScheduleTime());
		}
		else
		{
			return false;
		}
	}
}
