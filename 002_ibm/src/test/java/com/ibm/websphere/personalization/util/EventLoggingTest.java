/*
 * Checks that click-thru and category logging on a visit's requests ends up as rows in the
 * web-mart tables. Each test binds a fresh mart as the feedback database through storeEventsIn,
 * logs on one or two requests of the same session, then reads the mart over JDBC. The rows are
 * polled for with waitForRows rather than read at once, because they can appear only after a
 * delay. The tests then join HIT_FACTS to its dimension tables to check resource, referrer,
 * session and category parameters.
 */
package com.ibm.websphere.personalization.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.wcp.analysis.event.LogManager;
import com.ibm.wcp.analysis.event.TestRequest;
import com.ibm.wcp.analysis.util.LogSettings;
import com.ibm.wcp.runtime.feedback.sa.webmart.WebMartDb;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.naming.InitialContext;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

/** Click-thru and category logging, from the page's request to the web-mart rows. */
class EventLoggingTest {

    @Test
    void aClickThruIsStoredAsAHitWithItsResourceAndReferrer() throws Exception {
        // The mart is bound before the first log call, so logging looks up this database and not
        // an earlier one.
        DataSource mart = storeEventsIn("clickthru");
        HttpSession visit = TestRequest.session("visit-1");
        ClickThru click = new ClickThru();
        // The referrer carries a query string, q=book, which the referrer assertion shows is not
        // kept in the stored URL name.
        click.setRequest(TestRequest.request(visit, "/shop/item.jsp", "id=17", "http://www.example.com/search?q=book"));
        click.log("item17", 1);
        // The visit's next request completes the first one.
        ClickThru next = new ClickThru();
        next.setRequest(TestRequest.request(visit, "/shop/cart.jsp", null, null));
        next.log("cart", 1);

        try (Connection c = mart.getConnection()) {
            // Exactly one row is required, so the cart request, which no later request follows,
            // must not have produced its own hit yet.
            waitForRows(c, "SELECT COUNT(*) FROM FEEDBACK.HIT_FACTS", 1);
            assertEquals("/shop/item.jsp", text(c, "SELECT R.NAME FROM FEEDBACK.HIT_FACTS F, FEEDBACK.RESOURCES R WHERE F.RESOURCE_ID = R.ID"));
            assertEquals("www.example.com /search", text(c, "SELECT H.NAME || ' ' || U.NAME FROM FEEDBACK.HIT_FACTS F,"
                    + " FEEDBACK.REFERRER R, FEEDBACK.REFERRERHOST H, FEEDBACK.REFERRERURL U WHERE F.REFERRER_ID = R.ID"
                    + " AND R.REFERRERHOST_ID = H.ID AND R.REFERRERURL_ID = U.ID"));
            // The session row's NAME is the session key the requests were made with.
            assertEquals("visit-1", text(c, "SELECT S.NAME FROM FEEDBACK.HIT_FACTS F, FEEDBACK.SESSIONID S WHERE F.SESSION_ID = S.ID"));
        }
    }

    @Test
    void aCategoryVisitIsCountedAndStoredWithItsPage() throws Exception {
        DataSource mart = storeEventsIn("category");
        HttpSession visit = TestRequest.session("visit-2");
        Category category = new Category();
        category.setRequest(TestRequest.request(visit, "/shop/books/java.jsp", null, null));
        category.log("Books/Java");
        category.log("Books");
        // Logging Books/Java and then Books counts Books twice: once for itself and once as the
        // parent of Books/Java, while Books/Java counts once.
        assertEquals(2, category.getCategoryCount("Books"));
        assertEquals(1, category.getCategoryCount("Books/Java"));

        ClickThru next = new ClickThru();
        next.setRequest(TestRequest.request(visit, "/shop/cart.jsp", null, null));
        next.log("cart", 1);

        try (Connection c = mart.getConnection()) {
            waitForRows(c, "SELECT COUNT(*) FROM FEEDBACK.HIT_FACTS", 1);
            assertEquals("/shop/books/java.jsp", text(c, "SELECT R.NAME FROM FEEDBACK.HIT_FACTS F, FEEDBACK.RESOURCES R WHERE F.RESOURCE_ID = R.ID"));
            // One category record per log call, each a parameter set of field 83.
            assertEquals(2, WebMartDb.count(c, "SELECT COUNT(*) FROM FEEDBACK.HIT_PARMS WHERE FIELD_TYPE = 83"));
            // The two categories share one parameter name, and Books comes before Books/Java in it
            // although Books/Java was logged first.
            assertEquals(1, WebMartDb.count(c, "SELECT COUNT(*) FROM FEEDBACK.HIT_PARMS H, FEEDBACK.PARMS P"
                    + " WHERE H.PARMS_ID = P.ID AND P.NAME = 'wcpCategory=Books&wcpCategory=Books/Java'"));
        }
    }

    /** Binds a new web mart as the feedback database and restarts logging so that it is looked up. */
    private static DataSource storeEventsIn(String name) throws Exception {
        DataSource mart = WebMartDb.create(name);
        // The name is rebound rather than bound, so a mart from the other test is replaced.
        new InitialContext().rebind("jdbc/feedback5", mart);
        LogManager.getInstance();
        // Switching logging off and on again makes it look up the feedback data source anew; the
        // manager is obtained before that switch.
        LogSettings.getInstance().setLoggingEnabled(false);
        LogSettings.getInstance().setLoggingEnabled(true);
        return mart;
    }

    private static void waitForRows(Connection c, String sql, long rows) throws Exception {
        // Polls every 20 ms for up to 10 seconds; the final assertion then fails with the count
        // seen at the deadline, or at once if there are already more rows than expected.
        long end = System.currentTimeMillis() + 10000;
        while (WebMartDb.count(c, sql) < rows && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertEquals(rows, WebMartDb.count(c, sql));
    }

    private static String text(Connection c, String sql) throws Exception {
        try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            // The query is the assertion message, so an empty result names the SQL that found
            // nothing.
            assertTrue(rs.next(), sql);
            return rs.getString(1);
        }
    }
}
