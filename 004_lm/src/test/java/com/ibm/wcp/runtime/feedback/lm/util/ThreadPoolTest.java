/*
 * Checks ThreadPool's lifecycle. With blocking set, every queued job finishes before destroy(true)
 * returns, and the pool then refuses work. A throwing job does not keep its worker from exiting.
 * Without blocking, a full queue rejects work, and a pool with no threads runs work on the caller.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class ThreadPoolTest
{
    @Test
    void blockingPoolRunsEveryJobBeforeDestroyReturns()
    {
        // The preemptive timeout turns a hang in destroy into a test failure.
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
            AtomicInteger done = new AtomicInteger();
            ThreadPool pool = new ThreadPool(2, 4, 3, 100, true);
            for (int i = 0; i < 50; i++)
            {
                assertTrue(pool.addWork(() -> {
                    Thread.yield();
                    done.incrementAndGet();
                }));
            }
            assertTrue(pool.destroy(true));
            assertEquals(50, done.get());
            assertEquals(0, pool.getCurrentThreadPoolSize());
            // Once destroyed, the pool refuses new work, and a second destroy returns false.
            assertFalse(pool.addWork(done::incrementAndGet));
            assertFalse(pool.destroy(true));
        });
    }

    @Test
    void failingJobLeavesItsWorkerToExitOnDestroy()
    {
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
            // one static worker, then one started on demand
            for (ThreadPool pool : new ThreadPool[] { new ThreadPool(1, 1, 1, 100, true), new ThreadPool(0, 1, 1, 100, true) })
            {
                // The job throws on the worker, yet destroy must still see that worker exit so the
                // size reaches 0.
                assertTrue(pool.addWork(() -> { throw new IllegalStateException("job failed"); }));
                assertTrue(pool.destroy(true));
                assertEquals(0, pool.getCurrentThreadPoolSize());
            }
        });
    }

    @Test
    void fullQueueRejectsWhenNotBlockingAndNoThreadsRunsInline() throws Exception
    {
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch started = new CountDownLatch(1);
        ThreadPool pool = new ThreadPool(1, 1, 1, 100, false);
        Runnable wait = () -> {
            started.countDown();
            try { release.await(); } catch (InterruptedException e) {}
        };
        assertTrue(pool.addWork(wait));
        // With the first job holding the worker, the second job is accepted and the third is
        // refused, since this pool does not block.
        started.await();
        assertTrue(pool.addWork(() -> {}));
        assertFalse(pool.addWork(() -> {}));
        // Releasing the waiting job lets destroy complete the queued one.
        release.countDown();
        pool.destroy(true);

        Thread[] ranOn = new Thread[1];
        // With no threads, the job runs on the calling thread before addWork returns.
        assertTrue(new ThreadPool(0, 0, 1, 100, false).addWork(() -> ranOn[0] = Thread.currentThread()));
        assertSame(Thread.currentThread(), ranOn[0]);
    }
}
