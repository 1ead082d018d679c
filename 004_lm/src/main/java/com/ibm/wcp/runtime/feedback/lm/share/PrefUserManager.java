package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.util.IntIterator;
import com.ibm.wcp.runtime.feedback.lm.util.IntList;
import com.ibm.wcp.runtime.feedback.lm.util.UnsortedIntObjectTable;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The cache of users (PrefUser by id) that PrefDB hands out. Purges write a changed user
 * before dropping it.
 */
public class PrefUserManager
{
	PrefDB					m_pDB;
	UnsortedIntObjectTable	m_users = new UnsortedIntObjectTable();

	public PrefUserManager(PrefDB pDB)
	{
		m_pDB = pDB;
	}

	public synchronized PrefUser findUser(int lUserID, boolean boolLoad)
	{
		PrefUser user = (PrefUser) m_users.get(lUserID);
		if (user == null)
		{
			user = new PrefUser(m_pDB, lUserID);
			m_users.put(lUserID, user);
		}
		if (boolLoad && !user.isLoaded())
			user.load();
		user.touch();
		return user;
	}

	/** The cached users (a copy). */
	public synchronized Iterator getRaters()
	{
		ArrayList list = new ArrayList();
		Iterator it = m_users.values();
		while (it.hasNext())
			list.add(it.next());
		return list.iterator();
	}

	/** Writes every changed user; returns how many. */
	public int commitUsers()
	{
		int lCount = 0;
		Iterator it = getRaters();
		while (it.hasNext())
		{
			PrefUser user = (PrefUser) it.next();
			if (user.isDirty() && user.commit())
				lCount++;
		}
		return lCount;
	}

	/** Drops the users not asked for within lAgeSec seconds; returns how many. */
	public int purgeUserCache(long lAgeSec)
	{
		return purge(lAgeSec, false);
	}

	/** Drops the temporary users (no stored row) not asked for within lAgeSec seconds. */
	public int purgeTempUserCache(long lAgeSec)
	{
		return purge(lAgeSec, true);
	}

	synchronized int purge(long lAgeSec, boolean boolTempOnly)
	{
		long lLimit = System.currentTimeMillis() - lAgeSec * 1000;
		IntList old = new IntList();
		IntIterator keys = m_users.keys();
		while (keys.hasNext())
		{
			int lID = keys.next();
			PrefUser user = (PrefUser) m_users.get(lID);
			if (user.getLastAccessTime() < lLimit && (!boolTempOnly || user.isTemporary()))
				old.add(lID);
		}
		for (int i = 0; i < old.size(); i++)
		{
			PrefUser user = (PrefUser) m_users.remove(old.get(i));
			if (user.isDirty())
				user.commit();
		}
		return old.size();
	}

	public synchronized void clear()
	{
		m_users.clear();
	}
}
