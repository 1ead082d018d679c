package com.ibm.wcp.runtime.feedback.lm.db;

//PrefItemDB -- item database table
public class PrefItemDB extends PrefDBTable
{
	//PrefItemDB::PrefItemDB -- Construct the item table
	public PrefItemDB(PrefDB db)
	{
		// Without an interval, 300 is passed to PrefDBTable.
		this(db, 300); //default interval
	}
	public PrefItemDB(PrefDB db, long lInterval)
	{
		super(db, lInterval);
	}

	/**
	 * Stored ID bounds and counts come from the item methods of PrefDB.
	 */
	public int getMinStoredID() {return m_db.getMinStoredItemID();}
	public int getMaxStoredID() {return m_db.getMaxStoredItemID();}
	
	public int getNumStoredIDs() {return m_db.getNumStoredItemIDs();}
}
