package com.ibm.wcp.runtime.feedback.sa.webmart;

import javax.sql.DataSource;

/**
 * The web-mart database: a JDBC data source and the schema that holds the
 * web-mart tables.
 */
public class DBDataSource
{
	private DataSource mDataSource = null;
	private String mSchema = null;

	public DBDataSource(DataSource aDataSource, String aSchema)
	{
		mDataSource = aDataSource;
		mSchema = aSchema;
	}

	public DataSource getDataSource()
	{
		return mDataSource;
	}

	public String getSchema()
	{
		return mSchema;
	}

	public String toString()
	{
		return "DBDataSource[schema=" + mSchema + ", dataSource=" + mDataSource + "]";
	}
}
