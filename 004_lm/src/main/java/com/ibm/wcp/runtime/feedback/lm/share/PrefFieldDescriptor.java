/*
 * Describes one column by table and column name, two type codes, a length and a key flag; copy
 * overwrites all six from another descriptor so one instance can be refilled.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

/**
 * Describes one column of a table or result: table, column, types and display length.
 */
public class PrefFieldDescriptor
{
	/**
	 * Names default to empty strings, so a default descriptor never yields null from getTable or
	 * getColumn.
	 */
	String	m_strTable = "";
	String	m_strColumn = "";
	int		m_lPrefType;
	int		m_lSQLType;
	int		m_lLength;
	boolean	m_boolKey;

	public PrefFieldDescriptor()
	{}
	public PrefFieldDescriptor(String strTable, String strColumn, int lPrefType, int lSQLType, int lLength, boolean boolKey)
	{
		m_strTable = strTable;
		m_strColumn = strColumn;
		m_lPrefType = lPrefType;
		m_lSQLType = lSQLType;
		m_lLength = lLength;
		m_boolKey = boolKey;
	}
	public void copy(PrefFieldDescriptor desc)
	{
		m_strTable = desc.m_strTable;
		m_strColumn = desc.m_strColumn;
		m_lPrefType = desc.m_lPrefType;
		m_lSQLType = desc.m_lSQLType;
		m_lLength = desc.m_lLength;
		m_boolKey = desc.m_boolKey;
	}
	public String getTable()		{ return m_strTable; }
	public String getColumn()		{ return m_strColumn; }
	public int getPrefType()		{ return m_lPrefType; }
	public int getSQLType()			{ return m_lSQLType; }
	public int getLength()			{ return m_lLength; }
}
