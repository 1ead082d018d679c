package com.ibm.wcp.runtime.feedback.lm.util;

import java.util.ArrayList;

//*******************************************************************
//*                                                                 *
//* File : LMEventScheduler.java                                    *
//* Description : Runs cron jobs on a thread of its own             *
//*                                                                 *
//*******************************************************************
public class LMEventScheduler implements Runnable
{
	//**************
	// Data members
	//**************
	// The jobs are sorted and their times read only on the scheduler's thread; add only appends.
	ArrayList m_jobs = new ArrayList();
	long m_lNextID = 0;
	boolean m_bStop = false;
	Thread m_thread;

	//***********
	// Behaviors
	//***********
	public boolean init()
	{
		m_thread = new Thread(this, "LMEventScheduler");
		m_thread.start();
		return true;
	}

	/**
	 * Returns the new job's id, or -1 when the schedule is not valid or there is no handler.
	 */
	public synchronized long add(String strSchedule, LMScheduleHandler pHandler)
	{
		LMEventInfo job = new LMEventInfo(m_lNextID, strSchedule, pHandler);
		if(!job.isValid())
		{
			return -1;
		}
		m_lNextID++;
		m_jobs.add(job);
		notifyAll();
		return job.getID();
	}

	/**
	 * No job starts after this returns; one already running finishes on the scheduler's thread.
	 * This does not wait for it, since its handler may need a lock the caller holds.
	 */
	public synchronized void term()
	{
		m_bStop = true;
		notifyAll();
	}

	public void run()
	{
		Comparator comp = new CompareCron();
		while(true)
		{
			LMEventInfo job;
			synchronized(this)
			{
				if(m_bStop)
				{
					return;
				}
				try
				{
					if(m_jobs.isEmpty())
					{
						wait();
						continue;
					}
					Utilities.sort(m_jobs, comp);
					job = (LMEventInfo) m_jobs.get(0);
					long lWait = job.getNextScheduleTime().getTimeInMillis() - System.currentTimeMillis();
					if(lWait > 0)
					{
						wait(lWait);
						continue;
					}
				}
				catch(InterruptedException e)
				{
					continue;
				}
			}
			Logger.getLogger("Server").debug("Running scheduled job " + job.getID());
			// Runs the handler and sets the job's next time.
			job.run();
		}
	}
}
