package com.ibm.wcp.runtime.feedback.lm.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

//*******************************************************************
//*                                                                 *
//* File : LMEventInfo.java                                         *
//* Description : Stores information about one cron job             *
//*                                                                 *
//*******************************************************************
public class LMEventInfo
{
	//**************
	// Data members
	//**************
	long m_lID;
	Calendar m_nextFireTime = new GregorianCalendar();
	PrefCronEntry m_schedule;
	LMScheduleHandler m_pHandler;

	//***********
	// Behaviors
	//***********
	// Create an invalid job
	public LMEventInfo()
	{
		m_lID = -1;
	}

	// Set everything
	public LMEventInfo(long lID, String strSchedule, LMScheduleHandler pHandler)
	{
		m_lID = lID;
		m_schedule = new PrefCronEntry(strSchedule);
		m_pHandler = pHandler;
		// Only a valid job gets a computed fire time. An invalid job keeps the time it was
		// constructed.
		if(isValid())
		{
			m_schedule.getNextMatchingDate(new GregorianCalendar(),
                        m_nextFireTime);
		}
	}

	// Copy constructor
	public LMEventInfo(LMEventInfo job)
	{
		m_lID = job.m_lID;
		// Copy member by member
		m_nextFireTime = new GregorianCalendar();
		// A new calendar is used so advancing this copy does not move the original. The handler is
		// shared.
		m_nextFireTime.setTime(job.m_nextFireTime.getTime());
		m_schedule = new PrefCronEntry(job.m_schedule);
		m_pHandler = job.m_pHandler;
	}

	/**
	 * Returns the live calendar. Changing it moves this job's fire time and its order under
	 * CompareCron.
	 */
	public Calendar getNextScheduleTime()
	{
		return m_nextFireTime;
	}
	
	public long getID()
	{
		return m_lID;
	}

	// Is this a valid cron job?
	// Valid if we have a handler
	// And a valid schedule
	public boolean isValid()
	{
		return (m_schedule.isValid() && m_pHandler != null);
	}

	/**
	 * The next time is computed from the clock after the handler returns. The result is always
	 * true.
	 */
	public boolean run()
	{
		// Call our schedule handler
		m_pHandler.run();
		// Set the next schedule time
		m_schedule.getNextMatchingDate(new GregorianCalendar(),
				m_nextFireTime);
		return true;
	}	
}
