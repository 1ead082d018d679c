package com.ibm.wcp.analysis.likeminds.db;

import java.sql.SQLException;

/**
 * This interface allows the admin servlet support of arbitrary datasources
 * such as JDBC or the recommender optimized table reader
 */
public interface IDataConnection
{
	/**
	 * Implementations differ: JDBC passes SQL to a driver, the recommender passes it to
	 * getSQLFields.
	 */
	public IResultSet executeQuery(String sql) throws SQLException;
	public boolean executeUpdate(String sql) throws SQLException;
	public void setMaxRows(int max) throws SQLException;
	public int getMaxRows() throws SQLException;
	/**
	 * May return null; the JDBC implementation always does.
	 */
	public String getHostID();
	public void refresh();
}
