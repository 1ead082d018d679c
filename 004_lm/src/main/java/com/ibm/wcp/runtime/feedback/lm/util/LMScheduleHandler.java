package com.ibm.wcp.runtime.feedback.lm.util;

//*******************************************************************
//*                                                                 *
//* File : LMScheduleHandler.java                                   *
//* Description : Work done when a scheduled job fires              *
//*                                                                 *
//*******************************************************************
public abstract class LMScheduleHandler
{
	//***********
	// Behaviors
	//***********
	/**
	 * Called on the scheduler's thread each time the job's schedule comes due. The next job waits
	 * until this returns, so long work belongs on a thread of its own.
	 */
	public abstract void run();
}
