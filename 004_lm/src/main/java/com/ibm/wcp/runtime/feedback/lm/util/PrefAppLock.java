package com.ibm.wcp.runtime.feedback.lm.util;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDBSQL;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRowSet;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * This class implements an application lock.  This lock consists of a db table
 * entry and a lock instance string.
 **/
public class PrefAppLock implements Runnable
{
    int lockName;
    String lockNameInstance;
    int lockCount = 0;
    String instanceId;

    Thread childThread;
    PrefDB m_pDB;
    boolean appRunning = true;

    String strName;
    String strValue;
    String strDescription; /* the description column holds the instance id of the lock owner */
    String strMinvalue;
    String strDefaultvalue;
    String strTimestamp;
    String strConfigTable;

    /**
     * Filled by findLockOwner: the owner's instance id and its heartbeat counter, read from the
     * timestamp column.
     */
    String currentLockOwner;
    int    currentLockCount;

    public PrefAppLock (int lock)
    {
	this(lock, "-1");
    }

    public PrefAppLock (int lock, String lockInstance)
    {
	lockName = lock;
	lockNameInstance = lockInstance;
	
	// The heartbeat thread runs only while this constructing thread is alive, so the lock row
	// stops being refreshed when it ends.
	childThread = Thread.currentThread();
	
	try
	{
	    // Host name plus current millis gives a per-instance owner id; a random string replaces
	    // the host name when the lookup fails.
	    instanceId = InetAddress.getLocalHost().getHostName() + System.currentTimeMillis();
	}
	catch (UnknownHostException e)
	{
	    instanceId = PrefUtil.createRandomString(16) + System.currentTimeMillis();
	}
	
	m_pDB = PrefDB.getDB();

	// Without a connection, the table and column names are left unset.
	if (! m_pDB.isConnected()) return;
	
	// Each table and column name is configurable and falls back to a default when missing or
	// empty.
	strConfigTable = m_pDB.getStringConfigValue("lps.config");
	if (strConfigTable == null || strConfigTable.equals("")) strConfigTable = "lps_cfg";
	
	strName = m_pDB.getStringConfigValue("lps.config.name");
	if (strName == null || strName.equals("")) strName = "name";
	
	strValue = m_pDB.getStringConfigValue("lps.config.value");
	if (strValue == null || strValue.equals("")) strValue = "value";
	
	strDescription = m_pDB.getStringConfigValue("lps.config.description");
	if (strDescription == null || strDescription.equals("")) strDescription = "description";
	
	strMinvalue = m_pDB.getStringConfigValue("lps.config.minvalue");
	if (strMinvalue == null || strMinvalue.equals("")) strMinvalue = "minvalue";
	
	strDefaultvalue = m_pDB.getStringConfigValue("lps.config.defaultvalue");
	if (strDefaultvalue == null || strDefaultvalue.equals("")) strDefaultvalue = "defaultvalue";
	
	strTimestamp = m_pDB.getStringConfigValue("lps.config.timestamp");
	if (strTimestamp == null || strTimestamp.equals("")) strTimestamp = "time_stamp";
    }

    /**
     * Acquire the application-level lock.  This function waits while another
     * owner keeps the lock alive.
     *
     * This method is not thread-safe; that is, if you call acquire on the same object
     * from multiple threads you will get undefined results.
     * @return This method will return <b>true</b> if the lock is acquired and <b>false</b> 
     * if the lock was broken but not acquired after breaking.  Note, if you do
     * not acquire the lock, you have changed the entry in the database.
     **/
    public boolean acquireLock()
    {
	PrefRowSet results = new PrefRowSet();
	
	// see if anyone got here before us.
	findLockOwner();
	
	// findLockOwner takes the row with the smallest name, and createLock sets name to the insert
	// time, so the earliest insert wins. A losing instance loops and waits on the winner.
	while (!instanceId.equals(currentLockOwner))
	{
	    // Another owner holds the row, so drop any row of our own first, then watch the owner's
	    // heartbeat.
	    if (currentLockOwner != null)
	    {
                // someone has the lock; see if need to get it out of the way
		
		removeLock(instanceId);
		
		String prevOwner = currentLockOwner;
		int    failCount = 0;
		int    interruptCount = 0;
		
		boolean finished = false;
		
		// Polls every 5.5 s, just longer than the 5 s heartbeat in run, so a live owner's counter
		// changes between polls. Three unchanged reads in a row (about 16.5 s) mark the owner as
		// dead; any change resets the count.
		do
		{
		    try
		    {
			Thread.currentThread().sleep(5500);
			
			int oldLockCount = currentLockCount;
			
			findLockOwner();
			
			if (currentLockOwner == null)
			{
			    // Someone else released the lock.
			    finished = true;
			}
			else
			{
			    if (currentLockCount == oldLockCount)
			    {
				failCount++;
			    }
			    else
			    {
				failCount = 0;
			    }
			}
		    }
		    catch (InterruptedException e)
		    {
			// Three interrupts end the wait without taking the lock.
			interruptCount++;
			e.printStackTrace();
		    }
		}
		while ((failCount < 3) && (interruptCount < 3) && (!finished));
		
		if (finished)
		{
		    // Something else removed the lock while we were waiting.
		    return false;
		}
		else
		{
		    if (interruptCount >= 3)
		    {
			// something may have interrupted us.
			return false;
		    }
		}
		
		// The owner is judged dead: delete its row and read again before inserting our own.
		removeLock(currentLockOwner);
		findLockOwner();
	    }
	    
	    // Acquire the lock.
	    createLock();
	    // Read back after the insert; if another row sorts first, the loop waits on that owner.
	    findLockOwner();
	}
	
	// Start the update thread
	startUpdateThread();
	// Returns true only after the heartbeat thread has started.
	return true;
    }

    /*
     * Find the lock owner
     */
    private String findLockOwner()
    {
	PrefRowSet results = new PrefRowSet();
	
	String sql = " select $select from $table where $where ORDER BY $order_by ASC ";
	
	String strSelect = strName + ", " + strValue + ", " + strDescription + ", " + strMinvalue + ", " + strDefaultvalue + ", " + strTimestamp;
	// A lock row is identified by value 'PrefAppLock', minvalue lockName and defaultvalue
	// lockNameInstance.
	String strWhere =  strValue + " = '" + "PrefAppLock" + "' and " + strMinvalue + " = " + lockName + " and " + strDefaultvalue + " = '" + lockNameInstance + "'";
	sql = PrefUtil.str_subst(sql, "$select", strSelect);
	sql = PrefUtil.str_subst(sql, "$table", strConfigTable);
	sql = PrefUtil.str_subst(sql, "$where", strWhere);
	sql = PrefUtil.str_subst(sql, "$order_by", strName);
	
	m_pDB.getFields(sql, results);
	
	// Row 0 must exist even with no match; a row of size 0 means nobody holds the lock.
	PrefRow row = results.getRow(0);
	
	if (row.getSize() > 0)
	{
	    // By the select order, field 2 is the description column (owner id) and field 5 is the
	    // timestamp column (heartbeat counter).
	    currentLockOwner = row.getField(2).getStringValue();
	    currentLockCount = row.getField(5).getIntValue();
	}
	else
	{
	    currentLockOwner = null;
	}
	
	return currentLockOwner;
    }

    /*
     * Create the lock
     */
    private void createLock()
    {
	String sql = " insert into $insert ( $fields ) values ( $values ) ";
	
	String strFields = strName + ", " + strValue + ", " + strDescription + ", " + strMinvalue + ", " + strDefaultvalue + ", " + strTimestamp;
	// The name column gets the insert time, which findLockOwner sorts by. The timestamp column
	// starts the heartbeat counter.
	String strValues = PrefDBSQL.getTimeStampString() + ", " + "'PrefAppLock'" + ", '" + instanceId + "', " + lockName + ", '" + lockNameInstance + "', " + PrefDBSQL.getProgressString(lockCount++);
	sql = PrefUtil.str_subst(sql, "$insert", strConfigTable);
	sql = PrefUtil.str_subst(sql, "$fields", strFields);
	sql = PrefUtil.str_subst(sql, "$values", strValues);
	
	m_pDB.updateFields(sql);
    }
    
    /*
     * Remove the lock
     */
    private void removeLock(String id)
    {
	String sql = " delete from $delete where $where ";
	
	// Deletes only the row whose description matches id, so removing our own id leaves another
	// owner's row in place.
	String strWhere =  strValue + " = '" + "PrefAppLock" + "' and " + strMinvalue + " = " + lockName + " and " + strDefaultvalue + " = '" + lockNameInstance + "' and " + strDescription + " = '" + id + "'";
	sql = PrefUtil.str_subst(sql, "$delete", strConfigTable);
	sql = PrefUtil.str_subst(sql, "$where",  strWhere);
	
	m_pDB.updateFields(sql);
	
	// Keeps currentLockOwner in line with the row just deleted.
	if (id.equals(currentLockOwner))
	{
	    currentLockOwner = null;
	}
    }

    /**
     * run method satisfying the Runnable interface.  Used for the update thread.
     **/
    public void run()
    {
	// Heartbeat: every 5 s it bumps the counter in this instance's row, which waiters in
	// acquireLock watch for change.
	String sql = " update $update set $set where $where ";
	
	String strWhere =  strValue + " = '" + "PrefAppLock" + "' and " + strDescription + " = '" + instanceId + "' and " + strMinvalue + " = " + lockName + " and " + strDefaultvalue + " = '" + lockNameInstance + "'";
	sql = PrefUtil.str_subst(sql, "$update", strConfigTable);
	sql = PrefUtil.str_subst(sql, "$where", strWhere);

	// Stops once releaseLock clears appRunning or the constructing thread ends.
	while (childThread.isAlive() && appRunning)
	{
	    try
	    {
		String uSql = PrefUtil.str_subst(sql, "$set", strTimestamp + " = " + PrefDBSQL.getProgressString(lockCount++));
		
		m_pDB.updateFields(uSql);
		
		Thread.currentThread().sleep(5000);
	    }
	    catch (InterruptedException e)
	    {
		e.printStackTrace();
	    }
	}
    }

    /*
     * Spawn the update thread
     */
    private void startUpdateThread()
    {
	appRunning = true;
	new Thread(this).start();
    }

    /**
     * Release the lock.  
     */
    public void releaseLock()
    {
        // The heartbeat update matches only this instance's row, so one last update after the
        // delete changes nothing.
        appRunning = false;
        
        removeLock(instanceId);
    }
}
