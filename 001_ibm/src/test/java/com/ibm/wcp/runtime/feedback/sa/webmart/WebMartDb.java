/*
 * Builds a fresh in-memory Derby web mart by running the schema script from the test classpath,
 * and offers a helper that reads one numeric value. create also empties the TokenCache of every
 * type from -1 to 100, so ids cached against an earlier database are not handed out.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.util.TokenCache;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.sql.DataSource;

import org.apache.derby.jdbc.EmbeddedDataSource;

/** An in-memory Derby web mart made from the shipped schema (schema FEEDBACK). */
public class WebMartDb {

    static {
        // Sends Derby's error log into target/. It is set in a static block so it is in place
        // before this class opens any database.
        System.setProperty("derby.stream.error.file", "target/derby.log");
    }

    public static DataSource create(String name) throws Exception {
        EmbeddedDataSource ds = new EmbeddedDataSource();
        // The "memory:" prefix keeps the database in memory, and "create" makes it on the first
        // connection.
        ds.setDatabaseName("memory:" + name);
        ds.setCreateDatabase("create");
        String script;
        try (InputStream in = WebMartDb.class.getResourceAsStream("/webmart/webmart-derby.sql")) {
            script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        try (Connection c = ds.getConnection(); Statement st = c.createStatement()) {
            // Whole lines starting with -- are removed first, and then the script is cut at each
            // ';'. Statements therefore must not hold ';' inside literals. Blank pieces, such as
            // the one after the last ';', are skipped.
            for (String sql : script.replaceAll("(?m)^--.*$", "").split(";"))
                if (!sql.isBlank())
                    st.execute(sql);
        }
        // the token caches are static: drop what other databases left in them
        for (int type = -1; type <= 100; type++)
            TokenCache.getInstance(type).cleanCache();
        return ds;
    }

    /**
     * Binds params in order to the ? markers and returns the first column of the first row as a
     * long. It therefore serves for COUNT(*) and for any single numeric column, such as KVCOUNT.
     * The query must return a row.
     */
    public static long count(Connection c, String sql, Object... params) throws Exception {
        try (PreparedStatement st = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++)
                st.setObject(i + 1, params[i]);
            try (ResultSet rs = st.executeQuery()) {
                rs.next();
                return rs.getLong(1);
            }
        }
    }
}
