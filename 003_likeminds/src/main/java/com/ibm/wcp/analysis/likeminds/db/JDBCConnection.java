/*
 * Adapts a plain JDBC connection to IDataConnection. A constructor opens the connection once;
 * failures are printed rather than thrown and leave it null, which isAvailable reports. Each
 * executeQuery makes a new statement capped by the stored row limit. It returns a JDBCResultSet
 * that closes that statement once next runs past the last row, while executeUpdate closes its
 * statement at once.
 */
package com.ibm.wcp.analysis.likeminds.db;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Small wrapper class to support the IDataConnection interface
 */
public	class JDBCConnection implements IDataConnection
{
	///////////////////////////////////////////////////////////////////////////
    // IResultSet support class
    ///////////////////////////////////////////////////////////////////////////
	class JDBCResultSet implements IResultSet
	{
        /**
         * The wrapped cursor's statement belongs to this wrapper, so a caller that stops reading
         * before next returns false leaves that statement open.
         */
        ResultSet m_rs = null;
        
		JDBCResultSet(ResultSet rs)
		{
			m_rs = rs;
		}
		
        /**
         * Past the last row, the statement is closed, and this result set with it.
         */
        public boolean next() throws SQLException
        {
        	if (m_rs.next())
        		return true;
        	// Under JDBC, closing the statement also closes m_rs, so no getter may be called after
        	// next has returned false.
        	m_rs.getStatement().close();
        	return false;
        }
        
        public boolean rewind() throws SQLException
        {
        	// Rewinding is not supported: the cursor is left unchanged and false is returned, so
        	// rereading needs a new query.
        	return false;
        }
        
        public String getString(int columnIndex) throws SQLException
        {
        	return m_rs.getString(columnIndex);
        }
        
        public int getInt(int columnIndex) throws SQLException
        {
        	return m_rs.getInt(columnIndex);
        }
        
        public float getFloat(int columnIndex) throws SQLException
        {
        	return m_rs.getFloat(columnIndex);
        }

        public double getDouble(int columnIndex) throws SQLException
        {
        	return m_rs.getDouble(columnIndex);
        }

		public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
        {
        	return m_rs.getBigDecimal(columnIndex, scale);
        }

		public Date getDate(int columnIndex) throws SQLException
        {
        	return m_rs.getDate(columnIndex);
        }

		public Time getTime(int columnIndex) throws SQLException
        {
        	return m_rs.getTime(columnIndex);
        }

		public Timestamp getTimestamp(int columnIndex) throws SQLException
        {
        	return m_rs.getTimestamp(columnIndex);
        }
	}

	/**
	 * Stays null if a constructor could not connect; check isAvailable before running statements.
	 */
	Connection m_connection = null;
	
	/**
	 * Construction
	 */
	public JDBCConnection(String strDriverClassName, String strURL, String strName, String strPassword )
	{
		try
		{
			// Loads the driver class so it can register itself with DriverManager before the
			// connection is requested.
			Class.forName(strDriverClassName);
			m_connection = DriverManager.getConnection(strURL, strName, strPassword );
        }
        catch ( ClassNotFoundException cnfEx )
        {
        	System.out.println("JDBCConnection() error: " + cnfEx.getMessage() );
        }
		catch ( SQLException sqlEx )
		{
			System.out.println("JDBCConnection() error: " + sqlEx.getMessage() );
		}
	}
	
	public JDBCConnection(String strURL, String strName, String strPassword )
	{
		try
		{
			m_connection = DriverManager.getConnection(strURL, strName, strPassword );
        }
		catch ( SQLException sqlEx )
		{
			System.out.println("JDBCConnection() error: " + sqlEx.getMessage() );
		}
	}

	public IResultSet executeQuery(String sql) throws SQLException
	{
		Statement stmt = m_connection.createStatement();
		// The limit is set before execution so that it applies to this query; the default of 0
		// means no limit in JDBC.
		stmt.setMaxRows(getMaxRows());
		ResultSet rs = null;
		// A query that fails closes its statement here; one that runs closes it at its last row.
		try
		{
			rs = stmt.executeQuery(sql);
		}
		finally
		{
			if (rs == null)
				stmt.close();
		}
		return (IResultSet)(new JDBCResultSet(rs));
	}

	public boolean executeUpdate(String sql) throws SQLException
	{
		Statement stmt = m_connection.createStatement();
		try
		{
			stmt.executeUpdate(sql);
		}
		finally
		{
			// Closes the statement on success and failure alike; a failing update throws, so true
			// is returned only when the update ran.
			stmt.close();
		}
		return true;
	}

	public void setMaxRows(int max) throws SQLException 
	{
		// Only later executeQuery calls are affected; a negative value is not checked here and
		// surfaces there, when Statement.setMaxRows rejects it.
		m_maxRows = max;
	}
	
	public boolean isAvailable()
	{
		return (m_connection != null);
	}

	private int m_maxRows = 0;
	/**
	 * @return the maximum row limit
	 */
	public int getMaxRows() throws SQLException 
	{
		return m_maxRows;
	}
	
	public String getHostID()
	{
		// A plain JDBC source has no host identifier, so callers get null.
		return null;
	}

	public void refresh()
	{
	}

	public static void main(String argz[])
	{
		String strDriverName = "com.ms.jdbc.odbc.JdbcOdbcDriver";
		String strURL = "jdbc:odbc:lps31";
		String strSQL = "select name from lps_cfg";
		JDBCConnection conn = new JDBCConnection(strDriverName, strURL, "sa", "" );
		IResultSet rs = null;
		try 
		{
			rs = conn.executeQuery(strSQL);
			while ( rs.next() )
				System.out.println(rs.getString(1));
		}
		catch (SQLException sqlEx)
		{
			System.out.println(sqlEx.getMessage());
		}
		System.out.println("FINI");
	}

}
