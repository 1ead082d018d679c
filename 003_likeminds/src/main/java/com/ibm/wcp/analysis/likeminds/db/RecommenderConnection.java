package com.ibm.wcp.analysis.likeminds.db;

import com.andromedia.recommender.amLRS;
import com.andromedia.recommender.amRecommender;
import com.andromedia.recommender.amRow;
import com.ibm.wcp.analysis.likeminds.ILMRecommender;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Properties;

/** 
 * Recommender wrapper to support IDataConnection
 */
public	class RecommenderConnection implements IDataConnection
{
	///////////////////////////////////////////////////////////////////////////
    // IResultSet support class
    ///////////////////////////////////////////////////////////////////////////
	class RecommenderResultSet implements IResultSet
	{
		/**
		 * Rows are held in memory, so the cursor can be reset without running the query again.
		 */
		private amRow[] m_rows = null;
		/**
		 * Starts before the first row, so the first next() lands on index 0.
		 */
		private int m_iRow = -1;
		
		/** 
		 * Construction
		 * 
		 * @param rows an array of rows to be "scrolled"
		 */
		RecommenderResultSet(amRow[] rows)
		{
			m_rows = rows;
			m_iRow = -1;
		}
		
		/**
		 * Move cursor to next row
		 * @return a boolean indicating whether or not there is now a row to do work with
		 */
		public boolean next() throws SQLException
		{
			// The index keeps growing past the end; getters called after next() returns false fail
			// with SQLException.
			m_iRow += 1;
			return ( m_rows != null && m_iRow < m_rows.length );
		}
		
		/**
		 * Move cursor to the beginning again
		 * @return - a boolean indicating if the operation succeeded. 
		 */
		public boolean rewind() throws SQLException
		{
			if ( m_rows == null )
				return false;
			m_iRow = -1;
			return true;
		}
		
		/**
		 * Get the data element as a String in current row
		 * @param columnIndex - the column to get data from
		 * @return the String value of the data from the current in the given column
		 */
		public String getString(int columnIndex) throws SQLException
		{
			try 
			{
				// A null field raises inside toString and comes back as SQLException, never as a
				// null String.
				return getObject(columnIndex).toString();
			}
			catch ( Exception jle )
			{
				throw (new SQLException(jle.getMessage()));
			}
		}

		/**
		 * Get the data element as an integer in current row
		 * @param columnIndex - the column to get data from
		 * @return the int value of the data from the current in the given column
		 */
		public int getInt(int columnIndex) throws SQLException
		{
			try 
			{
				// Parses the text form. "42" works; "4.2" or blank text fails with SQLException.
				return Integer.parseInt(getString(columnIndex));
			}
			catch ( Exception jle )
			{
				throw (new SQLException(jle.getMessage()));
			}
		}
		
		/**
		 * Get the data element as a float in current row
		 * @param columnIndex - the column to get data from
		 * @return the float value of the data from the current in the given column
		 */
		public float getFloat(int columnIndex) throws SQLException
		{
			try 
			{
				Float fVal = Float.valueOf(getString(columnIndex));
				return fVal.floatValue();
			}
			catch ( Exception jle )
			{
				throw (new SQLException(jle.getMessage()));
			}
		}
		
		/**
		 * Get the data element as a double in current row
		 * @param columnIndex - the column to get data from
		 * @return the double value of the data from the current in the given column
		 */
		public double getDouble(int columnIndex) throws SQLException
		{
			try 
			{
				Double dVal = Double.valueOf(getString(columnIndex));
				return dVal.doubleValue();
			}
			catch ( Exception jle )
			{
				throw (new SQLException(jle.getMessage()));
			}
		}
		
		/**
		 * Get the data element as a BigDecimal in current row
		 * @param columnIndex - the column to get data from
		 * @param scale - the scale of the returned value
		 * @return the BigDecimal value of the data from the current in the given column
		 */
		public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
		{
			try 
			{
				// The text is read as an unscaled long and the scale moves the decimal point:
				// "12345" with scale 2 gives 123.45.
				long lVal = Long.parseLong(getString(columnIndex));
				return BigDecimal.valueOf(lVal, scale);
			}
			catch ( Exception jle )
			{
				throw (new SQLException(jle.getMessage()));
			}
		}
		
		/**
		 * Get the data element as a Date in current row
		 * @param columnIndex - the column to get data from
		 * @return the Date value of the data from the current in the given column
		 */
		public Date getDate(int columnIndex) throws SQLException
		{
			try 
			{
				// Parsed by the java.util.Date(String) constructor, so the text must be in a form
				// Date.parse accepts.
				java.util.Date dt = new java.util.Date(getString(columnIndex));
				long lDate = dt.getTime();
				return new Date(lDate);
			}
			catch ( Exception jle )
			{
				throw (new SQLException(jle.getMessage()));
			}
		}
		
		/**
		 * Get the data element as a Time in current row
		 * @param columnIndex - the column to get data from
		 * @return the Time value of the data from the current in the given column
		 */
		public Time getTime(int columnIndex) throws SQLException
		{
			try 
			{
				// Built from the same millisecond value as getDate, so the same parse rules apply.
				long lTime = getDate(columnIndex).getTime();
				return new Time(lTime);
			}
			catch ( Exception jle )
			{
				throw (new SQLException(jle.getMessage()));
			}
		}
		
		/**
		 * Get the data element as a Timestamp in current row
		 * @param columnIndex - the column to get data from
		 * @return the Timestamp value of the data from the current in the given column
		 */
		public Timestamp getTimestamp(int columnIndex) throws SQLException
		{
			try 
			{
				// Millisecond precision only, taken from getDate.
				Date dateVal = getDate(columnIndex);
				long lTime = dateVal.getTime();
				return new Timestamp(lTime);
			}
			catch ( Exception jle )
			{
				throw (new SQLException(jle.getMessage()));
			}
		}
		
		/**
		 * Get the data element as an Object in current row
		 * @param columnIndex - the column to get data from
		 * @return the value of the current row for the given column
		 */
		public Object getObject(int columnIndex) throws SQLException
		{
			try 
			{
				// Converts the 1-based column index to getField's 0-based index. A call before
				// next() or past the end fails here and is wrapped as SQLException.
				return m_rows[m_iRow].getField(columnIndex-1);
			}
			catch ( Exception jle )
			{
				throw (new SQLException(jle.getMessage()));
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
    // miscellaneous instance variables
    ///////////////////////////////////////////////////////////////////////////
    private amRecommender m_recommender = null;
    private String m_strHostID = null;
    
	///////////////////////////////////////////////////////////////////////////
    // interface implementation
    ///////////////////////////////////////////////////////////////////////////

	/**
	 * Construction
	 */
	public RecommenderConnection(amRecommender recommender)
	{
		// The given recommender is kept until refresh() replaces it.
		m_recommender = recommender;
	}

	/**
	 * Execute a SQL fields query by invoking the recommender and 
	 * translating the results to a IResultSet.
	 * @param sql -- the SQL statement to execute against some data server
	 * @return the rows returned by the query
	 */
	public IResultSet executeQuery(String sql) throws SQLException
	{
		// The row limit, -1 unless set, is passed through unchanged.
		amRow[] rows = m_recommender.getSQLFields(sql, getMaxRows());
		// A null result becomes an exception. An empty array gives an empty result set.
		if ( rows == null )
			throw new SQLException("Recommender getSQLFields query returned null");
		RecommenderResultSet rs = new RecommenderResultSet(rows);
		return (IResultSet)rs;
	}

	/**
	 * Execute a SQL update statement by invoking the recommender
	 * @param sql -- the SQL statement to execute against some data server
	 * @return a true or false condition indicating the result of the update
	 */
	public boolean executeUpdate(String sql) throws SQLException
	{
		// The update result is taken from the first element only.
		boolean[] bResult = m_recommender.updateSQLFields(sql, null);
		return bResult[0];
	}

	private int m_iMaxrows = -1;
	/**
	 * Set the maximum row limit
	 */
	public void setMaxRows(int max) throws SQLException
	{
		m_iMaxrows = max;
	}
	
	/**
	 * @return the maximum row limit
	 */
	public int getMaxRows() throws SQLException
	{
		return m_iMaxrows;
	}

	public String getHostID()
	{
		// Cached after the first non-null lookup. If the lookup finds nothing, the query repeats
		// on every call.
		if (m_strHostID == null)
		{
			// The config key name comes from the SQL resource bundle, not from code.
			String strHostIDKey = Resources.getSQLString("SQL_HOSTID_KEY");
			Properties props = m_recommender.getConfigValue("", strHostIDKey);
			Enumeration enumeration = props.keys();
			// Properties has no defined order; when several entries come back, the one used is
			// arbitrary.
			if (enumeration.hasMoreElements())
			{
				String strKey = enumeration.nextElement().toString();
				m_strHostID = props.get(strKey).toString();
			}
		}
        return m_strHostID;
	}
	
	public void refresh()
	{
		int iHandler = m_recommender.getHandlerID();
		// Assumes the recommender is also an amLRS; otherwise the cast throws ClassCastException.
		String strHost = ((amLRS)m_recommender).getHost();
		int iPort = ((amLRS)m_recommender).getPort();
		// Replaces the recommender with a new one using the same handler, host and port; result
		// sets already returned keep their rows.
		m_recommender = new amRecommender(iHandler, strHost, iPort);
	}

	///////////////////////////////////////////////////////////////////////////
    // main driver for test-only purposes
    ///////////////////////////////////////////////////////////////////////////
	public static void main(String argz[])
	{
		amRecommender rec = new amRecommender(1, "localhost", ILMRecommender.DEFAULT_PORT);
		RecommenderConnection conn = new RecommenderConnection(rec);
		System.out.println("FINI");
	}
}
