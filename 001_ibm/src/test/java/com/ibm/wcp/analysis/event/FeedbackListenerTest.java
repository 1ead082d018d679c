/*
 * Drives FeedbackListener with requests from TestRequest and catches what it stores by overriding
 * flushRequest. The first test shows that a request is held until the session's next request
 * arrives, then stored with its records and its query, referrer and cookie pairs. The second test
 * shows the flush timer storing an idle request.
 */
package com.ibm.wcp.analysis.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.wcp.analysis.util.LogSettings;
import com.ibm.wcp.runtime.feedback.sa.external.parser.WsaParsedField;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

class FeedbackListenerTest {

    /** Keeps the requests the listener would store. */
    static class CapturingListener extends FeedbackListener {
        /**
         * Copy-on-write, because flushes from the timer may land while the test thread reads the
         * list.
         */
        final List<RequestCache> flushed = new CopyOnWriteArrayList<>();

        /**
         * Overriding this catches each stored request in the list in place of the base class's
         * store step.
         */
        protected void flushRequest(RequestCache log) {
            flushed.add(log);
        }
    }

    @Test
    void aRequestIsStoredWithItsRecordsWhenTheSessionsNextRequestComes() {
        // Precondition: logging is on in the shared settings. LogManagerTest turns it off and back
        // on before it ends.
        assertTrue(LogSettings.getInstance().isLoggingEnabled());
        CapturingListener listener = new CapturingListener();
        try {
            HttpSession session = TestRequest.session("s4");
            HttpServletRequest item = TestRequest.request(session, "/shop/item.jsp", "id=17&view=full",
                    "http://www.example.com/search?q=java+book", new Cookie("visits", "3"));
            listener.handleEvent(new CategoryEvent(item, new String[] { "Books", "Books/Java" }));
            listener.handleEvent(new PageViewEvent(item));
            // Both events belong to one pending request, so nothing is stored yet.
            assertTrue(listener.flushed.isEmpty());

            // The session's next request pushes out the earlier one.
            listener.handleEvent(new PageViewEvent(TestRequest.request(session, "/shop/cart.jsp", null, null)));
            assertEquals(1, listener.flushed.size());
            RequestCache stored = listener.flushed.get(0);

            // A page view record opens the request; the category record follows it.
            Vector records = stored.getRecords();
            assertEquals(2, records.size());
            Vector pageView = ((LogRecord) records.get(0)).getTokens();
            // Checks the token types in order; below, positions 2 to 5 hold the URI and the
            // referrer's scheme, host and path, and position 8 holds the session id.
            assertEquals(Arrays.asList(0, 32, 34, 35, 36, 37, 5, 31, 24), types(pageView));
            assertEquals("/shop/item.jsp", text(pageView.get(2)));
            assertEquals("http", text(pageView.get(3)));
            assertEquals("www.example.com", text(pageView.get(4)));
            assertEquals("/search", text(pageView.get(5)));
            assertEquals("s4", text(pageView.get(8)));
            assertEquals("wcpCategory=Books&wcpCategory=Books/Java",
                    SessionInfoTest.pairs((WsaParsedField) ((LogRecord) records.get(1)).getTokens().get(0), 83));

            // Compared as sets so the test does not depend on the order in which the pairs come
            // out.
            assertEquals(new HashSet<>(Arrays.asList("id=17", "view=full")),
                    new HashSet<>(Arrays.asList(SessionInfoTest.pairs(stored.getQueryParms(), 2).split("&"))));
            // The plus in the referrer's query is decoded to a blank.
            assertEquals("q=java book", SessionInfoTest.pairs(stored.getReferralParms(), 38));
            assertEquals("visits=3", SessionInfoTest.pairs(stored.getCookies(), 6));
        } finally {
            listener.stopHandlingEvents();
        }
    }

    @Test
    void aRequestLeftIdleIsStoredByTheFlushTimer() throws Exception {
        LogSettings settings = LogSettings.getInstance();
        int interval = settings.getFlushInterval();
        // A short interval lets the timer fire within waitFor's five-second limit; the old value
        // is restored in finally because the settings are shared.
        settings.setFlushInterval(50);
        CapturingListener listener = new CapturingListener();
        try {
            listener.handleEvent(new PageViewEvent(TestRequest.request(TestRequest.session("s5"), "/shop/a.jsp", null, null)));
            LogManagerTest.waitFor(() -> listener.flushed.size() == 1);
        } finally {
            settings.setFlushInterval(interval);
            listener.stopHandlingEvents();
        }
    }

    private static List<Integer> types(Vector tokens) {
        List<Integer> types = new ArrayList<>();
        for (Object token : tokens)
            types.add(((WsaParsedField) token).type);
        return types;
    }

    private static String text(Object token) {
        return new String((byte[]) ((WsaParsedField) token).value, StandardCharsets.UTF_8);
    }
}
