/*
 * Drives DBTokenLocator, created as command 1 of a DBSQLCmdFactory over a DBDataSource, for each
 * token kind on a fresh Derby web mart per test. All calls use one connection with autocommit off,
 * which tearDown rolls back. The locate helper sets a token's type and value, runs a new locator
 * and returns the id; tokensAdded then tells whether that call inserted a row. The tests play the
 * static per-type TokenCache against the table, deleting rows or cleaning caches between lookups
 * to force one path or the other. Other tests cover fixed lists, key/value sets, long sets and a
 * full cache.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.wcp.runtime.feedback.sa.datacollection.idmapper.IDAgentTokenObj;
import com.ibm.wcp.runtime.feedback.sa.datacollection.idmapper.IDReferralResHostComboObj;
import com.ibm.wcp.runtime.feedback.sa.external.parser.WsaKeyValue;
import com.ibm.wcp.runtime.feedback.sa.external.parser.WsaKeyValuePair;
import com.ibm.wcp.runtime.feedback.sa.util.TokenCache;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/** The token locator of database key 5 (Derby) through DBSQLCmdFactory and DBTokenLocator. */
class DBTokenLocatorTest {

    /**
     * Counter that gives each test its own in-memory database name, since a Derby memory database
     * lasts for the whole JVM.
     */
    private static int dbs = 0;
    private DBSQLCmdFactory factory;
    private Connection conn;
    private DBTokenLocator locator;
    /**
     * Set by a test before calling locate to run the locator in batched mode. It is false for each
     * new test instance.
     */
    private boolean batched;

    @BeforeEach
    void setUp() throws Exception {
        DataSource ds = WebMartDb.create("tokens" + (dbs++));
        factory = new DBSQLCmdFactory(new DBDataSource(ds, "FEEDBACK"));
        conn = ds.getConnection();
        // Autocommit is off so that one test's locator calls share a transaction, which tearDown
        // discards.
        conn.setAutoCommit(false);
    }

    @AfterEach
    void tearDown() throws Exception {
        conn.rollback();
        conn.close();
    }

    private static byte[] b(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Builds a key/value pair set from "key=value" strings, e.g. "a=1" gives key "a" and value
     * "1"; each non-null string must contain '='. A null string leaves a null entry in the array,
     * which several tests rely on.
     */
    private static WsaKeyValuePair kvp(String... pairs) {
        WsaKeyValue[] kv = new WsaKeyValue[pairs.length];
        for (int i = 0; i < pairs.length; i++)
            if (pairs[i] != null)
                kv[i] = new WsaKeyValue(b(pairs[i].split("=")[0]), b(pairs[i].split("=")[1]));
        return new WsaKeyValuePair(kv, null);
    }

    /** Locates one token; returns its id. */
    private long locate(DBToken token, int type, Object value) throws Exception {
        token.setTokenType(type);
        token.setTokenObject(value);
        // A new locator is made for each call, so tokensAdded and getTokenID reflect only this
        // lookup. The locator stays in the field for the caller's checks.
        locator = (DBTokenLocator) factory.newSQLCmd(1);
        locator.setConnection(conn);
        locator.setBatched(batched);
        locator.setValue(token);
        locator.execute();
        return locator.getTokenID();
    }

    /**
     * Each row holds a display name, token type, token constructor, token value and the table the
     * token lands in. Browser and platform take strings; most other kinds take bytes; agent,
     * key/value, referrer and key/value string take composite objects. KEY and VALUE are written
     * as quoted identifiers.
     */
    static Stream<Arguments> kinds() {
        return Stream.of(
            Arguments.of("browser", 10, (Supplier<DBToken>) DBTokenBrowser::new, "Firefox", "BROWSERS"),
            Arguments.of("platform", 9, (Supplier<DBToken>) DBTokenPlatform::new, "Linux", "PLATFORMS"),
            Arguments.of("referrer host", 36, (Supplier<DBToken>) DBTokenRefHost::new, b("example.org"), "REFERRERHOST"),
            Arguments.of("key", 51, (Supplier<DBToken>) DBTokenKey::new, b("color"), "\"KEY\""),
            Arguments.of("value", 52, (Supplier<DBToken>) DBTokenGeneric::new, b("blue"), "\"VALUE\""),
            Arguments.of("agent", 5, (Supplier<DBToken>) DBTokenAgent::new,
                new IDAgentTokenObj(b("Mozilla/5.0 (X11; Linux) Firefox/115"), "Firefox", "Linux"), "USERAGENTS"),
            Arguments.of("key/value", 53, (Supplier<DBToken>) DBTokenKV::new,
                new WsaKeyValue(b("color"), b("blue")), "KEY_VALUE_PAIR"),
            Arguments.of("IP", 0, (Supplier<DBToken>) DBTokenIP::new, b("127.0.0.1"), "IPADDRESS"),
            Arguments.of("resource", 34, (Supplier<DBToken>) DBTokenResource::new, b("/shop/index.jsp"), "RESOURCES"),
            Arguments.of("user", 8, (Supplier<DBToken>) DBTokenGeneric::new, b("alice"), "USERIDS"),
            Arguments.of("protocol", 32, (Supplier<DBToken>) DBTokenProtocol::new, b("http"), "PROTOCOLS"),
            Arguments.of("referrer URL", 37, (Supplier<DBToken>) DBTokenRefURL::new, b("/search"), "REFERRERURL"),
            Arguments.of("referrer", 54, (Supplier<DBToken>) DBTokenReferrer::new,
                new IDReferralResHostComboObj(3, 4), "REFERRER"),
            Arguments.of("key/value string", 2, (Supplier<DBToken>) DBTokenKVString::new,
                kvp("a=1", "b=2", "c=3"), "PARMS"));
    }

    /**
     * Covers both lookup paths in turn: an insert, a cache hit with the row deleted, a reinsert
     * with the cache cleaned, and a table hit with the cache cleaned again.
     */
    @ParameterizedTest(name = "{0}")
    @MethodSource("kinds")
    void insertedWhenNewThenFoundInCacheThenInTable(String kind, int type, Supplier<DBToken> token, Object value,
            String table) throws Exception {
        // The first lookup inserts one row and returns its id, which must be positive.
        long id = locate(token.get(), type, value);
        assertEquals(1, locator.tokensAdded());
        assertTrue(id > 0);
        assertEquals(1, WebMartDb.count(conn, "SELECT COUNT(*) FROM FEEDBACK." + table + " WHERE ID = ?", id));

        // with the row gone, only the cache can still give the id
        conn.createStatement().executeUpdate("DELETE FROM FEEDBACK." + table);
        assertEquals(id, locate(token.get(), type, value));
        // No insert is counted, so the cached id was returned without reading the table.
        assertEquals(0, locator.tokensAdded());

        // without the cache the row is missing, so it is inserted again under a new id
        TokenCache.getInstance(type).cleanCache();
        long id2 = locate(token.get(), type, value);
        assertEquals(1, locator.tokensAdded());
        // The reinserted row receives a different id from the deleted one.
        assertNotEquals(id, id2);

        // and then found in the table
        TokenCache.getInstance(type).cleanCache();
        assertEquals(id2, locate(token.get(), type, value));
        assertEquals(0, locator.tokensAdded());
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("kinds")
    void aTokenIsFoundAgainWithItsIdAndWithout(String kind, int type, Supplier<DBToken> token, Object value,
            String table) throws Exception {
        // The same token object is reused with a preset id, then id 0, then the id again. The
        // cache is cleaned each time, so every lookup goes to the table. Each lookup must find the
        // existing row and insert nothing, whatever id the token already carried.
        long id = locate(token.get(), type, value);
        // one token, and so one helper, looked up with its id, without it, then with it again
        DBToken known = token.get();
        for (long knownId : new long[] { id, 0, id }) {
            TokenCache.getInstance(type).cleanCache();
            known.setID(knownId);
            assertEquals(id, locate(known, type, value));
            assertEquals(0, locator.tokensAdded());
        }
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("kinds")
    void batchedLocatorStillInsertsEachRowUnderItsId(String kind, int type, Supplier<DBToken> token, Object value,
            String table) throws Exception {
        // In batched mode the row must still be readable under the returned id on the same
        // connection.
        batched = true;
        long id = locate(token.get(), type, value);
        assertEquals(1, WebMartDb.count(conn, "SELECT COUNT(*) FROM FEEDBACK." + table + " WHERE ID = ?", id));
    }

    @Test
    void agentInsertLinksItsBrowserAndPlatform() throws Exception {
        // Inserting an agent also links the browser and platform rows named by the
        // IDAgentTokenObj. The check joins USERAGENTS to BROWSERS and PLATFORMS on the returned
        // id.
        long id = locate(new DBTokenAgent(), 5, new IDAgentTokenObj(b("Mozilla/5.0 (Windows NT 10.0) Chrome/120"), "Chrome", "Windows"));
        assertEquals(1, WebMartDb.count(conn, "SELECT COUNT(*) FROM FEEDBACK.USERAGENTS U, FEEDBACK.BROWSERS B, FEEDBACK.PLATFORMS P"
            + " WHERE U.ID = ? AND B.ID = U.BROWSER_ID AND B.NAME = 'Chrome' AND P.ID = U.PLATFORM_ID AND P.NAME = 'Windows'", id));
    }

    @Test
    void fixedListsAreNeverInsertedInto() throws Exception {
        // Return codes and HTTP versions resolve against preloaded rows. 404 keeps its own id, 299
        // maps to 1, "HTTP/1.1" maps to 3 and "HTTP/9" maps to 99. HTTPVERSION still holds 5 rows
        // afterwards.
        assertEquals(404, locate(new DBTokenRC(), 3, Integer.valueOf(404)));
        assertEquals(1, locate(new DBTokenRC(), 3, Integer.valueOf(299)));
        assertEquals(3, locate(new DBTokenHTTP(), 14, b("HTTP/1.1")));
        assertEquals(99, locate(new DBTokenHTTP(), 14, b("HTTP/9")));
        // Only the last locator is checked here, because locate replaces the field on each call.
        assertEquals(0, locator.tokensAdded());
        assertEquals(5, WebMartDb.count(conn, "SELECT COUNT(*) FROM FEEDBACK.HTTPVERSION"));
    }

    @Test
    void keyValueStringsMatchAsSets() throws Exception {
        // The three pairs are stored as one PARMS row. The cache is then cleaned, so the next
        // lookups must match against the PARMS and KEY_VALUE_COMBO rows.
        long abc = locate(new DBTokenKVString(), 2, kvp("a=1", "b=2", "c=3"));
        TokenCache.getInstance(2).cleanCache();
        // same pairs in another order, with a duplicate and a null entry: the same set
        assertEquals(abc, locate(new DBTokenKVString(), 2, kvp("c=3", null, "a=1", "b=2", "a=1")));
        assertEquals(0, locator.tokensAdded());
        // a subset is another set
        assertNotEquals(abc, locate(new DBTokenKVString(), 2, kvp("a=1", "b=2")));
        // A subset got a different id, so matching compares whole sets rather than containment.
        // KVCOUNT 3 and three combo rows confirm how the first set was stored.
        assertEquals(3, WebMartDb.count(conn, "SELECT KVCOUNT FROM FEEDBACK.PARMS WHERE ID = ?", abc));
        assertEquals(3, WebMartDb.count(conn, "SELECT COUNT(*) FROM FEEDBACK.KEY_VALUE_COMBO WHERE PARMS_ID = ?", abc));
    }

    @Test
    void longKeyValueStringIsFoundChunkByChunk() throws Exception {
        // Builds 45 pairs and a copy of the first 44, two sets that differ only in the last pair.
        // Both are stored one after the other and then looked up again from the table with the
        // cache cleaned, and each must find its own row.
        String[] pairs = new String[45];
        for (int i = 0; i < pairs.length; i++)
            pairs[i] = "k" + i + "=v" + i;
        long id = locate(new DBTokenKVString(), 2, kvp(pairs));
        String[] fewer = java.util.Arrays.copyOf(pairs, 44);
        long other = locate(new DBTokenKVString(), 2, kvp(fewer));
        TokenCache.getInstance(2).cleanCache();
        assertEquals(id, locate(new DBTokenKVString(), 2, kvp(pairs)));
        assertEquals(other, locate(new DBTokenKVString(), 2, kvp(fewer)));
        assertEquals(0, locator.tokensAdded());
    }

    @Test
    void keyValueStringWithoutUsablePairGetsAnEmptySet() throws Exception {
        locate(new DBTokenKVString(), 2, kvp("a=1", "b=2"));
        // A set with only null entries still gets its own PARMS row, inserted once, with KVCOUNT 0
        // and no combo rows.
        long empty = locate(new DBTokenKVString(), 2, kvp(null, null));
        assertEquals(1, locator.tokensAdded());
        assertEquals(0, WebMartDb.count(conn, "SELECT KVCOUNT FROM FEEDBACK.PARMS WHERE ID = ?", empty));
        assertEquals(0, WebMartDb.count(conn, "SELECT COUNT(*) FROM FEEDBACK.KEY_VALUE_COMBO WHERE PARMS_ID = ?", empty));
    }

    @Test
    void fullCacheIsEmptiedAndTheTokenStillCached() throws Exception {
        // Fills the browser cache (type 10) to MAX_SIZE with tokens "b0" up to "b" + (MAX_SIZE -
        // 1). The next locate must empty the full cache and then cache the new token.
        TokenCache cache = TokenCache.getInstance(10);
        // This token is never put in the cache. It carries the same value as the first entry and
        // serves as a probe, so the cache is looked up by value.
        DBToken first = new DBTokenBrowser();
        first.setTokenObject("b0");
        for (int i = 0; i < TokenCache.MAX_SIZE; i++) {
            DBToken t = new DBTokenBrowser();
            t.setTokenObject("b" + i);
            cache.put(t);
        }
        long id = locate(new DBTokenBrowser(), 10, "Opera");
        // A null result shows the earlier entries were dropped. The located token itself is then
        // found with the id the locator returned.
        assertNull(cache.get(first));
        assertEquals(id, cache.get(locator.getValue()).getID());
    }
}
