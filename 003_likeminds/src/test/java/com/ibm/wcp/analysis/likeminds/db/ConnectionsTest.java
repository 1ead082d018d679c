/*
 * Checks the admin data connections on the engine's Derby database and the lookups of SQL strings
 * and hosts from the resource bundles. Both connection types run a query, step through its rows
 * and report failures.
 */
package com.ibm.wcp.analysis.likeminds.db;

import static org.junit.jupiter.api.Assertions.*;

import com.andromedia.recommender.amRecommender;
import com.ibm.wcp.runtime.feedback.lm.LmDerby;
import org.junit.jupiter.api.Test;

/** The admin data connections and resources. */
class ConnectionsTest
{
    @Test
    void recommenderConnectionRunsSqlOnTheEngineDatabase() throws Exception
    {
        LmDerby.conn();
        RecommenderConnection conn = new RecommenderConnection(new amRecommender(1, "localhost", 2620));
        // executeUpdate reports success as true.
        assertTrue(conn.executeUpdate("insert into lps_genre_data (genre_id, label) values (7601, 'jazz')"));
        IResultSet rs = conn.executeQuery("select genre_id, label from lps_genre_data where genre_id = 7601");
        assertTrue(rs.next());
        assertEquals(7601, rs.getInt(1));
        assertEquals("jazz", rs.getString(2));
        assertFalse(rs.next());
        // rewind moves back before the first row, so next finds the single row again.
        assertTrue(rs.rewind() && rs.next());
        assertThrows(java.sql.SQLException.class, () -> conn.executeQuery("select nothing from nowhere"));
    }

    @Test
    void jdbcConnectionThroughTheOdbcDataSource() throws Exception
    {
        LmDerby.conn();
        // The property maps the ODBC source name lpstest to the Derby URL that the JDBC URL below
        // refers to.
        System.setProperty("odbc.lpstest", LmDerby.URL);
        JDBCConnection conn = new JDBCConnection("com.ms.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:lpstest", "sa", "");
        IResultSet rs = conn.executeQuery("select value from lps_cfg where name = 'basket.table'");
        // The statement is taken before reading, so that its closing can be checked after the last
        // row.
        java.sql.Statement stmt = ((JDBCConnection.JDBCResultSet) rs).m_rs.getStatement();
        assertTrue(rs.next());
        assertEquals("user_transaction", rs.getString(1));
        // read to its end, the query's statement is closed
        assertFalse(rs.next());
        assertTrue(stmt.isClosed());
        // A source name with no mapping gives a connection that reports itself unavailable.
        assertFalse(new JDBCConnection("com.ms.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:nosuchsource", "sa", "").isAvailable());
    }

    @Test
    void resourcesFromTheBundles()
    {
        assertEquals("lps.host_id", Resources.getSQLString("SQL_HOSTID_KEY"));
        // no host in lmhosts: the general Hostname and Portnumber
        assertEquals("localhost,2620", Resources.getHosts().get("host1:"));
    }
}
