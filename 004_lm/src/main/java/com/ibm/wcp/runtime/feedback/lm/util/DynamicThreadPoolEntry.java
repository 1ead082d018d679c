/*
 * Worker loop for ThreadPool threads. Each pass takes one task from the queue while holding
 * tpool.m_QueueLock, then runs it with the lock released. The loop repeats until no work arrives
 * or the pool shuts down, then calls exitThread. The working count goes up when a task is taken
 * and down at the start of the next pass, also under the lock.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

//*******************************************************************
//*                                                                 *
//* File : DynamicThreadPoolEntry.java                              *
//* Description : Worker loop run by the threads of a ThreadPool    *
//*                                                                 *
//*******************************************************************
public class DynamicThreadPoolEntry implements Runnable
{
	//**************
	// Data members
	//**************	
	ThreadPool tpool;

	//***********
	// Behaviors
	//***********
	public DynamicThreadPoolEntry(ThreadPool pool)
	{
		tpool = pool;
	}
	
	public void run()
	{
		boolean bWorkPresent;
		boolean boolDoneWorking = false;
		Runnable pMyWork = null;
		boolean iConditionSignaled;

		for(;;)
		{
			iConditionSignaled = true;
			synchronized(tpool.m_QueueLock)
			{
				// break is only reached on a pass that found no work, so any pending decrement is
				// always made before the thread leaves.
				if(boolDoneWorking)
				{
					tpool.decWorking();
					boolDoneWorking = false;
				}
				bWorkPresent = 
					(tpool.getQueueSize() != 0 && !tpool.isShutdown());
				if(bWorkPresent)
				{
					pMyWork = tpool.getWork();
					// After one task is taken, a size of max-1 means the queue was full just
					// before, so waiters for free space are signalled.
					if(tpool.blockWhenFull() && 
						tpool.getQueueSize() == tpool.getMaxQueueSize()-1)
					{tpool.signalNotFull();}
					if(tpool.getQueueSize() == 0)
					{tpool.signalEmpty();}
					tpool.incWorking();
				}
			}
			if(bWorkPresent)
			{
				// Do this outside of the protection of the Mutex
				try
				{
					pMyWork.run();
				}
				catch(RuntimeException e)
				{
					e.printStackTrace();
				}
				boolDoneWorking = true;
			}
			else
			{
			 	while(iConditionSignaled && tpool.getQueueSize() == 0 
			 		&& !tpool.isShutdown())
			 	{
                	// A false result from the timed wait ends this loop and then, below, the
                	// thread.
                	iConditionSignaled = tpool.waitForWorkTimed();
            	}
            	if(!iConditionSignaled || tpool.isShutdown())
            	{
                	break;
            	}
        	}
		}
		tpool.exitThread();

	}
}
