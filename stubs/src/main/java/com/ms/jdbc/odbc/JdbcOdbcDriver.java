// Stand-in for the JDBC-ODBC bridge driver of an old Java runtime (com.ms.jdbc.odbc.JdbcOdbcDriver),
// which no longer exists. It takes jdbc:odbc:<data source> URLs and hands each on to the JDBC URL
// that the setting odbc.<data source> names (a Java system property, else odbc.properties on the
// class path), e.g. odbc.lps31=jdbc:derby:lpsdb.
package com.ms.jdbc.odbc;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class JdbcOdbcDriver implements Driver
{
    private static final String PREFIX = "jdbc:odbc:";

    static
    {
        try
        {
            DriverManager.registerDriver(new JdbcOdbcDriver());
        }
        catch (SQLException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException
    {
        if (!acceptsURL(url))
            return null;
        String dsn = url.substring(PREFIX.length());
        if (dsn.indexOf(';') >= 0)
            dsn = dsn.substring(0, dsn.indexOf(';'));
        String target = getDataSourceURL(dsn);
        if (target == null)
            throw new SQLException("Data source name not found: " + dsn, "IM002");
        // The data source's tables are in the database's default schema and the embedded database
        // checks no credentials, so user and password stay with the data source.
        return DriverManager.getConnection(target);
    }

    private static String getDataSourceURL(String dsn) throws SQLException
    {
        String key = "odbc." + dsn;
        String target = System.getProperty(key);
        if (target != null)
            return target;
        Properties sources = new Properties();
        try (InputStream in = JdbcOdbcDriver.class.getClassLoader().getResourceAsStream("odbc.properties"))
        {
            if (in != null)
                sources.load(in);
        }
        catch (java.io.IOException e)
        {
            throw new SQLException(e.getMessage(), e);
        }
        return sources.getProperty(key);
    }

    public boolean acceptsURL(String url)
    {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion()
    {
        return 1;
    }

    public int getMinorVersion()
    {
        return 0;
    }

    public boolean jdbcCompliant()
    {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }
}
