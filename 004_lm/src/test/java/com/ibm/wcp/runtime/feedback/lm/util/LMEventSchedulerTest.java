/*
 * Checks that LMEventScheduler rejects a malformed schedule or a null handler with -1. It also
 * checks that the scheduler runs due jobs in order of their next time, on its own thread named
 * LMEventScheduler, and moves each job's next time forward after it fires.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class LMEventSchedulerTest
{
    @Test
    void dueJobsRunInTimeOrderOnTheSchedulerThreadUntilTerm() throws Exception
    {
        List<String> fired = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch both = new CountDownLatch(2);
        class Named extends LMScheduleHandler
        {
            String name;
            Named(String name) { this.name = name; }
            public void run()
            {
                fired.add(name + "@" + Thread.currentThread().getName());
                both.countDown();
            }
        }
        LMEventScheduler scheduler = new LMEventScheduler();
        assertTrue(scheduler.init());
        // Four fields are one short of a cron entry, so the add fails, as it does for a null
        // handler.
        assertEquals(-1, scheduler.add("0 2 * *", new Named("bad")));
        assertEquals(-1, scheduler.add("0 2 * * *", null));
        long now = System.currentTimeMillis();
        synchronized (scheduler)
        {
            // Both jobs are brought due in the next moment, the second added one first.
            assertEquals(0, scheduler.add("0 3 * * *", new Named("late")));
            assertEquals(1, scheduler.add("0 4 * * *", new Named("early")));
            ((LMEventInfo) scheduler.m_jobs.get(0)).getNextScheduleTime().setTimeInMillis(now + 200);
            ((LMEventInfo) scheduler.m_jobs.get(1)).getNextScheduleTime().setTimeInMillis(now + 100);
        }
        // late is due at now + 200 and early at now + 100, so early must fire first. The latch
        // waits until both have run.
        assertTrue(both.await(10, TimeUnit.SECONDS));
        scheduler.term();
        scheduler.m_thread.join(5000);
        assertFalse(scheduler.m_thread.isAlive());
        assertEquals(List.of("early@LMEventScheduler", "late@LMEventScheduler"), fired);
        // After firing, each job's next time was recomputed from its cron entry and lies beyond
        // now + 200.
        for (Object job : scheduler.m_jobs)
        {
            assertTrue(((LMEventInfo) job).getNextScheduleTime().getTimeInMillis() > now + 200);
        }
    }
}
