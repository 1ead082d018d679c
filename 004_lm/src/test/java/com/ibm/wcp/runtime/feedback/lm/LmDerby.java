/*
 * Lazily builds one in-memory Derby database that every test in the JVM shares: the first conn
 * call connects, runs the schema script statement by statement and adds test settings, then exec
 * and rows run their statements on that same connection.
 */
package com.ibm.wcp.runtime.feedback.lm;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/** One in-memory Derby database for the engine's tests, made from the shipped schema. */
public class LmDerby
{
    /**
     * With create=true the first connection makes the database; it stays in memory for the rest of
     * the JVM.
     */
    public static final String URL = "jdbc:derby:memory:lmtest;create=true";
    private static Connection conn;

    public static synchronized Connection conn() throws Exception
    {
        if (conn == null)
        {
            System.setProperty("db.dburl", URL);
            // The field is set before the script runs because exec calls conn again; that nested
            // call finds it non-null and, the lock being reentrant, returns at once instead of
            // building a second time.
            conn = DriverManager.getConnection(URL);
            try (InputStream in = LmDerby.class.getResourceAsStream("/sql/lps-derby.sql"))
            {
                StringBuilder sql = new StringBuilder();
                // Whole comment lines are dropped before the split on semicolons, so a semicolon
                // inside such a comment cannot cut a statement in two.
                for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n"))
                    if (!line.trim().startsWith("--"))
                        sql.append(line).append('\n');
                for (String stmt : sql.toString().split(";"))
                    if (!stmt.trim().isEmpty())
                        exec(stmt);
            }
            // Test settings, in place before the engine first reads its configuration
            exec("update lps_cfg set value = '2' where name = 'basket.max_items'",
                "insert into lps_cfg (name, value) values ('buyonly.types', 'buy')",
                "insert into lps_cfg (name, value) values ('buyonly.min_rating', '3')");
        }
        return conn;
    }

    public static void exec(String... sql) throws Exception
    {
        try (Statement st = conn().createStatement())
        {
            for (String s : sql)
                st.executeUpdate(s);
        }
    }

    /**
     * Each row becomes its columns joined by single spaces, a SQL null appearing as "null"; item
     * 1, type 1, value 1.0 gives "1 1 1.0".
     */
    public static List<String> rows(String sql, Object... params) throws Exception
    {
        List<String> out = new ArrayList<>();
        try (PreparedStatement st = conn().prepareStatement(sql))
        {
            for (int i = 0; i < params.length; i++)
                st.setObject(i + 1, params[i]);
            ResultSet rs = st.executeQuery();
            int n = rs.getMetaData().getColumnCount();
            while (rs.next())
            {
                StringBuilder b = new StringBuilder();
                for (int i = 1; i <= n; i++)
                    b.append(i > 1 ? " " : "").append(rs.getString(i));
                out.add(b.toString());
            }
        }
        return out;
    }
}
