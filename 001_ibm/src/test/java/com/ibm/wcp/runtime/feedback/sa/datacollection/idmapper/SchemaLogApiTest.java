/*
 * Feeds SchemaLogApi.logInfo a Vector of parsed request tokens and checks, with plain SQL on a
 * Derby web mart built by WebMartDb, that each request becomes one HIT_FACTS row. That row points
 * at dimension rows that were found or created for the request's tokens. The request helper builds
 * the token list, and the id helper reads back a single long. Each test creates its own named
 * in-memory database, so rows and cached tokens from other tests cannot leak in. The tests cover
 * reuse of session and resource rows across hits, rollback of a failed write, and concurrent
 * writers that share dimension rows.
 */
package com.ibm.wcp.runtime.feedback.sa.datacollection.idmapper;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.wcp.runtime.feedback.sa.external.parser.WsaKeyValue;
import com.ibm.wcp.runtime.feedback.sa.external.parser.WsaKeyValuePair;
import com.ibm.wcp.runtime.feedback.sa.external.parser.WsaParsedField;
import com.ibm.wcp.runtime.feedback.sa.webmart.WebMartDb;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

/** One request's tokens, as the event listener hands them over, written into the Derby web mart. */
class SchemaLogApiTest {

    /**
     * Builds a token of the given type whose value is the UTF-8 bytes of the string.
     */
    private static WsaParsedField f(int type, String value) {
        return new WsaParsedField(type, value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Builds one request in the order logInfo receives it. The overlap test replaces entry 7
     * (agent, type 5) and entry 8 (user, type 8), so this order must be kept. The query string
     * goes in as a key/value pair token of type 2, the time as a Timestamp token of type 31, and
     * the session name as type 24.
     */
    private static Vector request(String session, String url, Timestamp time) {
        Vector tokens = new Vector();
        WsaKeyValue[] kv = { new WsaKeyValue("q".getBytes(), "shoes".getBytes()) };
        tokens.add(new WsaParsedField(2, new WsaKeyValuePair(kv, "q=shoes".getBytes())));
        tokens.add(f(0, "127.0.0.1"));
        tokens.add(f(32, "http"));
        tokens.add(f(34, url));
        tokens.add(f(35, "http"));
        tokens.add(f(36, "localhost"));
        tokens.add(f(37, "/search"));
        tokens.add(f(5, "Mozilla/5.0 (X11; Linux x86_64) Gecko/20100101 Firefox/115.0"));
        tokens.add(f(8, "alice"));
        tokens.add(new WsaParsedField(31, time));
        tokens.add(f(24, session));
        return tokens;
    }

    /**
     * Runs a query that must return at least one row and returns its first column as a long. An
     * empty result fails the assertion, with the SQL as the message.
     */
    private static long id(Connection c, String sql) throws Exception {
        try (ResultSet rs = c.createStatement().executeQuery(sql)) {
            assertTrue(rs.next(), sql);
            return rs.getLong(1);
        }
    }

    /**
     * Logs one request, then a second hit of the same session, then a hit of a new session. Each
     * fact column is compared with the id of the dimension row that holds the request's value, not
     * with a fixed number, because the database assigns the ids.
     */
    @Test
    void requestBecomesOneHitWithItsDimensionIdsAndSessionIsReused() throws Exception {
        DataSource ds = WebMartDb.create("schemalog");
        SchemaLogApi api = new SchemaLogApi(ds, "FEEDBACK");
        Timestamp time = Timestamp.valueOf("2024-03-05 14:07:09");
        api.logInfo(request("S1", "/shop/index.jsp", time));

        try (Connection c = ds.getConnection()) {
            String hit = "SELECT %s FROM FEEDBACK.HIT_FACTS";
            assertEquals(1, WebMartDb.count(c, "SELECT COUNT(*) FROM FEEDBACK.HIT_FACTS"));
            assertEquals(id(c, "SELECT ID FROM FEEDBACK.RESOURCES WHERE NAME = '/shop/index.jsp'"), id(c, String.format(hit, "RESOURCE_ID")));
            assertEquals(id(c, "SELECT ID FROM FEEDBACK.PROTOCOLS WHERE NAME = 'http'"), id(c, String.format(hit, "PROTOCOL_ID")));
            assertEquals(id(c, "SELECT ID FROM FEEDBACK.PROTOCOLS WHERE NAME = 'http'"), id(c, String.format(hit, "REFPROTOCOL_ID")));
            assertEquals(id(c, "SELECT R.ID FROM FEEDBACK.REFERRER R, FEEDBACK.REFERRERHOST H, FEEDBACK.REFERRERURL U"
                + " WHERE R.REFERRERHOST_ID = H.ID AND H.NAME = 'localhost' AND H.ISLOCAL = 0"
                + " AND R.REFERRERURL_ID = U.ID AND U.NAME = '/search'"), id(c, String.format(hit, "REFERRER_ID")));
            // The request carries no return-code token, yet the fact is expected to reference
            // return-code id 1.
            assertEquals(1, id(c, String.format(hit, "RETURNCODE_ID")));
            // Date and time ids are built from the timestamp's digits. A time of 14:07:09 gives
            // time id 140709, and the date id packs year, month and day as yyyyMMdd.
            assertEquals(20240305, id(c, String.format(hit, "LOCALDATE_ID")));
            assertEquals(140709, id(c, String.format(hit, "LOCALTIMEOFDAY_ID")));
            assertEquals(1, WebMartDb.count(c, "SELECT COUNT(*) FROM FEEDBACK.HIT_FACTS WHERE HITTIMESTMP = TIMESTAMP('2024-03-05 14:07:09')"));
            assertEquals(id(c, "SELECT P.ID FROM FEEDBACK.PARMS P, FEEDBACK.KEY_VALUE_COMBO C, FEEDBACK.KEY_VALUE_PAIR KV,"
                + " FEEDBACK.\"KEY\" K, FEEDBACK.\"VALUE\" V WHERE P.NAME = 'q=shoes' AND C.PARMS_ID = P.ID"
                + " AND KV.ID = C.KEYVALUEPAIR_ID AND K.ID = KV.KEY_ID AND K.NAME = 'q' AND V.ID = KV.VALUE_ID AND V.\"VALUE\" = 'shoes'"),
                id(c, "SELECT PARMS_ID FROM FEEDBACK.HIT_PARMS H, FEEDBACK.HIT_FACTS F WHERE H.HIT_ID = F.ID AND H.FIELD_TYPE = 2"));
            long session = id(c, String.format(hit, "SESSION_ID"));
            // The session row is reached through its IP, user and user-agent rows, and the agent
            // row through its browser and platform rows. The expected browser and platform names
            // are derived from the user-agent string the request carried.
            assertEquals(session, id(c, "SELECT S.ID FROM FEEDBACK.SESSIONID S, FEEDBACK.IPADDRESS I, FEEDBACK.USERIDS U,"
                + " FEEDBACK.USERAGENTS A, FEEDBACK.BROWSERS B, FEEDBACK.PLATFORMS P WHERE S.NAME = 'S1'"
                + " AND S.IP_ID = I.ID AND I.NAME = '127.0.0.1' AND S.USERID_ID = U.ID AND U.NAME = 'alice'"
                + " AND S.USERAGENT_ID = A.ID AND A.BROWSER_ID = B.ID AND B.NAME = 'Firefox'"
                + " AND A.PLATFORM_ID = P.ID AND P.NAME = 'Linux'"));

            // the next hit of the visit: same session, same resource row, a second fact
            Timestamp later = Timestamp.valueOf("2024-03-05 14:09:00");
            api.logInfo(request("S1", "/shop/index.jsp", later));
            // Two facts now share one session id, one session row and one resource row, so the
            // second call looked up both rows instead of inserting new ones.
            assertEquals(2, WebMartDb.count(c, "SELECT COUNT(*) FROM FEEDBACK.HIT_FACTS WHERE SESSION_ID = ?", session));
            assertEquals(1, WebMartDb.count(c, "SELECT COUNT(*) FROM FEEDBACK.SESSIONID"));
            assertEquals(1, WebMartDb.count(c, "SELECT COUNT(*) FROM FEEDBACK.RESOURCES"));
            // The session's LASTHIT moves to the time of the later hit.
            assertEquals(1, WebMartDb.count(c, "SELECT COUNT(*) FROM FEEDBACK.SESSIONID WHERE LASTHIT = TIMESTAMP('2024-03-05 14:09:00')"));

            // another visit gets its own session
            api.logInfo(request("S2", "/shop/cart.jsp", later));
            // A new session name gets its own session row, even with the same IP, user and agent.
            assertEquals(2, WebMartDb.count(c, "SELECT COUNT(DISTINCT SESSION_ID) FROM FEEDBACK.HIT_FACTS"));
        }
    }

    /**
     * Dropping HIT_PARMS makes writing the hit's parameter link fail. Neither a hit fact nor a
     * session row may remain, so the session insert and the hit insert must commit or roll back
     * together.
     */
    @Test
    void sessionAndHitAreRolledBackTogether() throws Exception {
        DataSource ds = WebMartDb.create("schemalogfail");
        try (Connection c = ds.getConnection()) {
            c.createStatement().execute("DROP TABLE FEEDBACK.HIT_PARMS");
            new SchemaLogApi(ds, "FEEDBACK").logInfo(request("S1", "/a.jsp", new Timestamp(0)));
            assertEquals(0, WebMartDb.count(c, "SELECT COUNT(*) FROM FEEDBACK.HIT_FACTS"));
            assertEquals(0, WebMartDb.count(c, "SELECT COUNT(*) FROM FEEDBACK.SESSIONID"));
        }
    }

    /**
     * Three threads each log 20 requests, 60 hits in all, with a session name unique to each
     * thread and request. The threads write the same dimension values at the same time.
     */
    @Test
    void overlappingFlushesStoreEveryHitAndEachTokenOnce() throws Exception {
        DataSource ds = WebMartDb.create("schemalogthreads");
        String[] agents = { "Mozilla/5.0 (Windows NT 10.0) Firefox/115.0", "Mozilla/5.0 (X11; Linux) Chrome/120.0",
            "Mozilla/5.0 (Macintosh) Safari/605.1" };
        // Every thread waits on this latch, so all flushes start together and overlap.
        CountDownLatch start = new CountDownLatch(1);
        Thread[] threads = new Thread[3];
        for (int t = 0; t < threads.length; t++) {
            int thread = t;
            // each flush has its own SchemaLogApi, as each FeedbackListener thread has
            SchemaLogApi api = new SchemaLogApi(ds, "FEEDBACK");
            threads[t] = new Thread(() -> {
                try { start.await(); } catch (InterruptedException e) { return; }
                for (int i = 0; i < 20; i++) {
                    // The resource name and the time depend only on i, so all three threads write
                    // the same 20 resource names concurrently.
                    Vector tokens = request("S" + thread + "-" + i, "/shop/" + i + ".jsp", new Timestamp(i * 1000L));
                    // Index 7 holds the agent token and index 8 the user token. Agents cycle
                    // through three strings, and the 20 user names are shared across threads.
                    tokens.set(7, f(5, agents[i % 3]));
                    tokens.set(8, f(8, "user" + i));
                    api.logInfo(tokens);
                }
            });
            threads[t].start();
        }
        start.countDown();
        for (Thread thread : threads)
            thread.join();

        try (Connection c = ds.getConnection()) {
            // Expected counts: 3 × 20 hits, 3 agents, 20 users, 20 resources, one protocol row
            // shared by the protocol and the referrer protocol, and one PARMS row for the constant
            // q=shoes. A duplicate row from racing inserts would raise one of the dimension
            // counts.
            assertEquals(60, WebMartDb.count(c, "SELECT COUNT(*) FROM FEEDBACK.HIT_FACTS"));
            assertEquals(3, WebMartDb.count(c, "SELECT COUNT(*) FROM FEEDBACK.USERAGENTS"));
            assertEquals(20, WebMartDb.count(c, "SELECT COUNT(*) FROM FEEDBACK.USERIDS"));
            assertEquals(20, WebMartDb.count(c, "SELECT COUNT(*) FROM FEEDBACK.RESOURCES"));
            assertEquals(1, WebMartDb.count(c, "SELECT COUNT(*) FROM FEEDBACK.PROTOCOLS"));
            assertEquals(1, WebMartDb.count(c, "SELECT COUNT(*) FROM FEEDBACK.PARMS"));
        }
    }
}
