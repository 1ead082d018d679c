/*
 * Checks LogManager delivery and the logging switch on the shared singletons. Events may arrive
 * after processEvent returns, so tests poll with waitFor, which FeedbackListenerTest also uses.
 * Listeners added by hand are removed in finally. The switch test ends with logging back on, the
 * state that other tests assume.
 */
package com.ibm.wcp.analysis.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.wcp.analysis.util.LogSettings;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class LogManagerTest {

    /** A listener named in settings or added by hand; it keeps what it is handed. */
    public static class RecordingListener extends LogAdapter {
        /**
         * Copy-on-write, because delivery may come from another thread while the test reads the
         * list.
         */
        final List<Event> events = new CopyOnWriteArrayList<>();

        public void handleEvent(PageViewEvent pageEvent) {
            events.add(pageEvent);
        }

        public void handleEvent(AuditEvent auditEvent) {
            events.add(auditEvent);
        }
    }

    @Test
    void everyListenerGetsEveryEvent() throws Exception {
        LogManager manager = LogManager.getInstance();
        RecordingListener first = new RecordingListener();
        RecordingListener second = new RecordingListener();
        manager.addListener(first);
        manager.addListener(second);
        try {
            PageViewEvent pageView = new PageViewEvent(TestRequest.request(TestRequest.session("s1"), "/shop/a.jsp", null, null));
            AuditEvent audit = new AuditEvent();
            manager.processEvent(pageView);
            manager.processEvent(audit);

            // Each listener must see both events, in the order they were processed.
            for (RecordingListener listener : new RecordingListener[] { first, second }) {
                waitFor(() -> listener.events.size() == 2);
                assertEquals(Arrays.asList(pageView, audit), listener.events);
            }
        } finally {
            // Removed in finally so that later tests of the singleton manager do not feed them.
            manager.removeListener(first);
            manager.removeListener(second);
        }
    }

    @Test
    void loggingCanBeTurnedOffAndOnAgain() {
        // The first LogManager use starts the settings, which install the feedback listener.
        LogManager manager = LogManager.getInstance();
        LogSettings settings = LogSettings.getInstance();
        // Captured before the switch so the reinstalled listener can be compared with it.
        FeedbackListener installed = feedbackListener(manager);
        assertTrue(settings.isLoggingEnabled());
        assertTrue(installed != null);

        // Turning logging off takes the feedback listener out of the manager.
        settings.setLoggingEnabled(false);
        assertEquals(null, feedbackListener(manager));
        // Only the recommendation listener is left; it takes actions and ratings, not page views.
        assertFalse(settings.queryLogInterest(8));
        assertTrue(settings.queryLogInterest(16));

        settings.setLoggingEnabled(true);
        FeedbackListener reinstalled = feedbackListener(manager);
        assertTrue(reinstalled != null);
        // Turning logging on installs a new listener, not the old one again.
        assertNotSame(installed, reinstalled);
        assertTrue(settings.queryLogInterest(8));
    }

    /**
     * Returns the first FeedbackListener the manager holds, or null.
     */
    private static FeedbackListener feedbackListener(LogManager manager) {
        for (LogListener listener : manager.getListeners())
            if (listener instanceof FeedbackListener)
                return (FeedbackListener) listener;
        return null;
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to five seconds, then checks once more, so a miss fails with
        // "timed out".
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (!condition.getAsBoolean() && System.nanoTime() < end)
            Thread.sleep(10);
        assertTrue(condition.getAsBoolean(), "timed out");
    }
}
