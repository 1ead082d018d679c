package com.ibm.wcp.runtime.feedback.lm.util;

import java.util.ArrayList;

/**
 * Work queue served by a fixed number of static threads, plus dynamic threads added on demand up
 * to m_iMaxThreads. Every signal method does notifyAll on m_QueueLock, so each waiter must recheck
 * its own condition after waking.
 */
public class ThreadPool {
  // configuration data
  int     m_iStaticThreads;  // number of long lived threads
  int     m_iMaxThreads;    // max number of threads before queuing
  int     m_iMaxQueueSize;     // max number of jobs in queue
  long    m_luMSecIdle;     // time a thread sits idle before
                   // exiting if in the pool above the satic limit
  boolean m_boolBlockWhenFull; // if full of work / no threads block
                   // when queue is full until resources
                   // become availaible , FIFO
  // internal state   locks are internal use only
  public Object m_QueueLock      = new Object();
  Object    m_WorkerLock     = new Object();
  Object    m_QueueNotEmpty  = new Object();
  Object    m_QueueNotFull   = new Object();
  Object    m_QueueEmpty     = new Object();
  Object    m_ThreadExit     = new Object();

  // internal state running
  int         m_iActiveWorkers;  // current alive handler threads
  int         m_iWorking; // threads working  (subset of active)
  int         m_iWaitingForAdd;  // number of threads waiting in addWork

  boolean     m_boolQueueClosed, m_boolShutdown;
  ArrayList   m_queue = new ArrayList();   // queued work
  boolean debug = false;

  public ThreadPool(int iStaticThreads
           , int iMaxThreads
           , int iMaxQueueSize
           , int luIdleTime
           , boolean boolBlockWhenFull ) {
     this( iStaticThreads, iMaxThreads, iMaxQueueSize
            ,luIdleTime , boolBlockWhenFull, false );
  }

  public ThreadPool(int iStaticThreads
        , int iMaxThreads
        , int iMaxQueueSize
        , int luIdleTime
        , boolean boolBlockWhenFull
        , boolean dbg ) {
    m_iStaticThreads  =  iStaticThreads;
    m_iMaxThreads    =  iMaxThreads;
    m_iActiveWorkers   = 0;
    m_iWorking     = 0;
    m_iWaitingForAdd = 0;
    m_iMaxQueueSize   =  iMaxQueueSize;
    m_luMSecIdle    =  luIdleTime;
    m_boolBlockWhenFull = boolBlockWhenFull;
    m_boolQueueClosed   = false;
    m_boolShutdown    = false;
    debug = dbg;
    init();
  }
  // methods called by external threads
  public boolean addWork( Runnable pWork ) {
    int rtn = 0;

    // Max threads is zero only when both counts were zero at construction, because init raises it
    // otherwise. In that case the job runs inline on the caller's thread.
    if ( m_iMaxThreads == 0 )
    {
      pWork.run();

      return true;
    }

    synchronized ( m_QueueLock ) {
      if ( m_boolShutdown || m_boolQueueClosed ) {

        return false;
      }

      // A dynamic thread starts only when every live thread is busy and the pool is below its max.
      // The count is raised before start() so the next addWork sees the new size.
      if ( (getNumWorking() == getCurrentThreadPoolSize()) &&
        (getCurrentThreadPoolSize() < getMaxThreads()) ) {
        synchronized ( m_WorkerLock ) {
          m_iActiveWorkers++;
        }

        new Thread( new DynamicThreadPoolEntry( this ) ).start();
      }

      // A non-blocking pool rejects the job once the queue reaches its capacity.
      if ( (m_queue.size() ==  m_iMaxQueueSize) && !m_boolBlockWhenFull ) {
        return false;
      }

      // Any notifyAll on the shared lock ends the wait, so the size is rechecked in a loop.
      // Shutdown or close also ends the loop.
      while ( (m_queue.size() ==  m_iMaxQueueSize) &&
          !m_boolShutdown && !m_boolQueueClosed ) {
        waitForQueueNotFull();
        //test for exit ( shutdown destroy called )
      }

      if ( m_boolShutdown ) {
        return false;
      }

      m_queue.add( pWork );

      //signal queue not empty is only need if
      //  1 all threads are currently working ( no waiting threads)
      // or
      //  2 item is first in queue and all threads are waiting
      if ( m_iWorking < m_iActiveWorkers || m_queue.size() == 1 ) {
        signalNotEmpty();
      }
    }

    return true;
  }
  // main object cleanup
  public boolean destroy( boolean boolFinish ) {
    return destroy( boolFinish, 0 );
  }
  /**
   * Closes the queue so later addWork calls return false, and returns false if it was already
   * closed. With boolFinish it first waits for queued jobs to be taken. It then waits for the
   * workers to exit; lMaxTimeWait 0 means each wait has no timeout.
   */
  public boolean destroy( boolean boolFinish, long lMaxTimeWait ) {

    if ( m_iMaxThreads > 0 )
    {
      synchronized ( m_QueueLock ) {

        if ( m_boolShutdown || m_boolQueueClosed ) {
          return false;
        }

        m_boolQueueClosed = true;

        if ( boolFinish ) {

          while ( m_queue.size() != 0 ) {
            waitForQueueEmpty();
          }
        }

        m_boolShutdown = true;
      }

      //shutdown
      signalNotFull();
      // all threads join thread pool when they hit Top when shutdown is true

      synchronized ( m_WorkerLock ) {
        long lTotalWait = 0;
        // Total budget is workers times the per-wait timeout, e.g. 4 workers at 500 ms give 2000
        // ms. With a zero timeout the budget is 0, so the loop ends only when every worker has
        // exited.
        long lBreakWait = m_iActiveWorkers * lMaxTimeWait;

        while ( m_iActiveWorkers > 0 ) {
          // Wakes idle workers so they see m_boolShutdown and exit.
          signalNotEmpty();
          long start = System.currentTimeMillis();
          waitForThreadExit( lMaxTimeWait );

          // The wait ended early because a worker signalled its exit, so no time is charged
          // against the budget.
          if ( start + lMaxTimeWait > System.currentTimeMillis() ) {
            // if wait timer had not expired and there are active threads... then
            //  there was a mutex failure on this ( abnormal thread exit ) addd
            //  more time and test again
            continue;
          }

          lTotalWait += lMaxTimeWait;

          if ( lTotalWait >= lBreakWait && lBreakWait > 0 ) {
            break;
          }
        }//while
      }

      //clear the Q remove any objects in Q
      while ( m_queue.size() > 0 ) {
        m_queue.remove( 0 );
      }
    }//end if

    return true;
  }
  public int getQueueSize() {

    return m_queue.size();
  }
  public boolean blockWhenFull() {

    return m_boolBlockWhenFull;
  }
  public int getNumStaticThreads() {
    return m_iStaticThreads;
  }
  public int getMaxQueueSize() {
    return  m_iMaxQueueSize;
  }
  public int getMaxThreads() {
    return m_iMaxThreads;
  }
  public int getNumWorking() {
    return m_iWorking;
  }
  public int getCurrentThreadPoolSize() {
    return m_iActiveWorkers;
  }
  public int getNumWaiting() {
    return m_iWaitingForAdd;
  }
  public boolean isShutdown() {
    return m_boolShutdown;
  }

  //helper methods

  public Runnable getWork( ) {

    return (Runnable)m_queue.remove( 0 );
  }
  //internal method and lock wait method
  public void signalNotEmpty() {
    synchronized ( m_QueueLock ) {
      m_QueueLock.notifyAll();
    }
  }
  public void signalNotFull() {
    synchronized ( m_QueueLock ) {
      m_QueueLock.notifyAll();
    }
  }
  public void signalEmpty() {
    synchronized ( m_QueueLock ) {
      m_QueueLock.notifyAll();
    }
  }
  public void signalThreadExit() {
    synchronized ( m_WorkerLock ) {
      m_WorkerLock.notify();
    }
  }
  /**
   * Adders blocked on a full queue are woken first. The loop then waits until the queue holds work
   * or shutdown is set.
   */
  public void waitForWork() {

    if ( m_iWaitingForAdd != 0 ) {
      signalNotFull();
    }

    while ( true ) {
      synchronized ( m_QueueLock ) {
        // Checked before waiting too: a signal sent before this thread waits would be lost.
        if ( (m_queue.size() != 0) || m_boolShutdown ) {
          break;
        }

        try {
          m_QueueLock.wait();
        }
        catch ( InterruptedException e ) {}
      }
    }
  }
  /**
   * Returns true when work or shutdown arrives. Returns false once m_luMSecIdle has passed since
   * entry, or on interrupt; any other wakeup loops.
   */
  public boolean waitForWorkTimed() {
    long start = System.currentTimeMillis();

    while ( true ) {
      synchronized ( m_QueueLock ) {
        try {
          m_QueueLock.wait( m_luMSecIdle );
        }
        catch ( InterruptedException e ) {
          return false; //treat this as a timeout
        }

        if ( (m_queue.size() != 0) || m_boolShutdown ) {
          return true; // woke up with work
        }
        else if ( System.currentTimeMillis() >= (start + m_luMSecIdle) ) {
          return false; // woke up by time out
        }
      }
    }
  }
  public void waitForQueueEmpty() {

    while ( true ) {
      synchronized ( m_QueueLock ) {
        try {
          m_QueueLock.wait();
        }
        catch ( InterruptedException e ) {}

        if ( (m_queue.size() == 0) ) {
          break;
        }
      }
    }
  }
  /**
   * Called from addWork with m_QueueLock held. wait() releases the lock, and m_iWaitingForAdd lets
   * waitForWork know an adder needs waking.
   */
  public void waitForQueueNotFull() {
    m_iWaitingForAdd++;

    while ( true ) {
      synchronized ( m_QueueLock ) {
        try {
          m_QueueLock.wait();
        }
        catch ( InterruptedException e ) {}

        if ( m_queue.size() < m_iMaxQueueSize || m_boolShutdown ) {
          m_iWaitingForAdd--;
          break;
        }
      }
    }
  }
  /**
   * Returns true if woken before lMaxWait elapsed. Zero waits without limit.
   */
  public boolean waitForThreadExit( long lMaxWait ) {

    if ( lMaxWait != 0 ) {
      long start = System.currentTimeMillis();
      synchronized ( m_WorkerLock ) {
        try {
          m_WorkerLock.wait( lMaxWait );
        }
        catch ( InterruptedException e ) {return false;}

        return System.currentTimeMillis() < start + lMaxWait;
      }
    }
    else {
      synchronized ( m_WorkerLock ) {
        try {
          m_WorkerLock.wait();
        }
        catch ( InterruptedException e ) {return false;}

        return true;
      }
    }
  }

  public void incWorking() {
    m_iWorking++;
  }
  public void decWorking() {
    m_iWorking--;
  }
  /**
   * The decrement and the notify share m_WorkerLock, so destroy sees both together.
   */
  public void exitThread() {

    synchronized ( m_WorkerLock ) {
      m_iActiveWorkers--; // is only decremented on thread exit NOT pool term.
      signalThreadExit();
    }
  }
  // constructor destructor helper methods
  private void init() {

    // With both counts zero no threads start and addWork runs jobs inline. Otherwise max is raised
    // to at least 1 and at least the static count, e.g. (3, 1) becomes max 3.
    if ( (m_iStaticThreads > 0) || (m_iMaxThreads > 0) ) {
      if ( 1 > m_iMaxThreads ) {
        m_iMaxThreads = 1;
      } // can't have a pool with zero threads

      if ( m_iMaxThreads < m_iStaticThreads ) {
        m_iMaxThreads = m_iStaticThreads;
      } // sanity check

      // start the static number of threads
      for ( int i = 0; i < m_iStaticThreads; i++ ) {
        synchronized ( m_WorkerLock ) {
          m_iActiveWorkers++;
        }
        new Thread( new StaticThreadPoolEntry( this, debug ) ).start();
      }
    }
  }
  private void term() {}
}
