package com.ibm.wcp.analysis.likeminds.db;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * This interface allows the admin servlet support of arbitrary datasources
 * such as JDBC or the recommender optimized table reader
 */
public interface IResultSet
{
	/**
	 * Column indexes are 1-based in every implementation, as in JDBC.
	 */
	public boolean next() throws SQLException;
	/**
	 * Returns false when the cursor cannot be reset; callers must then run the query again.
	 */
	public boolean rewind() throws SQLException;
	public String getString(int columnIndex) throws SQLException;
	public int getInt(int columnIndex) throws SQLException;
	public float getFloat(int columnIndex) throws SQLException;
	public double getDouble(int columnIndex) throws SQLException;
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException;
	public Date getDate(int columnIndex) throws SQLException;
	public Time getTime(int columnIndex) throws SQLException;
	public Timestamp getTimestamp(int columnIndex) throws SQLException;
}
