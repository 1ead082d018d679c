/*
 * Worker loop for a ThreadPool. Each pass takes one task from the queue while holding m_QueueLock,
 * updates the working count and the not-full and empty signals, and then runs the task outside the
 * lock. When the queue is empty it waits for work, and once the pool shuts down it leaves through
 * exitThread.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

public class StaticThreadPoolEntry implements Runnable {
    ThreadPool tpool;

    boolean debug = false;

    public StaticThreadPoolEntry(ThreadPool pool) {
        tpool = pool;
    }

    public StaticThreadPoolEntry(ThreadPool pool, boolean dbg) {
        tpool = pool;
        debug = dbg;
    }

    public void run() {
        // Delays decWorking until the next pass, so the working count changes only while
        // m_QueueLock is held.
        boolean boolDoneWorking = false;

        Runnable pMyWork = null;
        while (true) {
            boolean workPresent = false;

            synchronized (tpool.m_QueueLock) {
                if (boolDoneWorking) {
                    tpool.decWorking();
                    boolDoneWorking = false;
                }

                /*
                 * Run while workPresent unless the app is shutting down
                 */
                workPresent = (tpool.getQueueSize() != 0)
                        && (!tpool.isShutdown());
                if (workPresent) {
                    pMyWork = tpool.getWork();
                    // In blocking mode, not-full is signalled when no producers are waiting, or
                    // when the queue has just dropped one below its maximum.
                    if (tpool.blockWhenFull()) {
                        if ((tpool.getNumWaiting() == 0)
                                || (tpool.getQueueSize() == (tpool
                                        .getMaxQueueSize() - 1))) {
                            tpool.signalNotFull();
                        }
                    }
                    if (tpool.getQueueSize() == 0) {
                        tpool.signalEmpty();
                    }
                    tpool.incWorking();
                } // we have work to do
            } // synchronized

            if (workPresent) {
                if (debug) {
                    System.err.println("Static thread pool starting runnable");
                }
                // Only a RuntimeException is caught and printed, so the worker survives it; an
                // Error ends this thread.
                try {
                    pMyWork.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                if (debug) {
                    System.err.println("Static thread pool finished runnable");
                }
                // Loop back to top and indicate we are done
                boolDoneWorking = true;
            } // work present
            else {
                /*
                 * Wait for a signal to return
                 */
                while ((tpool.getQueueSize() == 0) && (!tpool.isShutdown())) {
                    tpool.waitForWork();
                } // while

                /*
                 * Signal for exit
                 */
                if (tpool.isShutdown()) {
                    tpool.exitThread();
                    return;
                } // shutdown
            } // no work to do
        } // while forever
    } // run
}
