/*
 * Lets several processes that share one user table each claim their own batches of users to sift.
 * An instance first inserts a lock row into the config table under its instanceId. It then tags
 * the owner column of the highest-priority eligible users with instanceId plus "id" and a batch
 * number, and reads those users back. A background thread, started on the first claim, keeps
 * raising the lock row's counter, returns batches held over an hour to the eligible pool and
 * refreshes the pool-building flag. Other instances poll that counter to decide whether an owner
 * has stalled, and if so they clear its claims. Callers report finished users through doneSifting
 * or markSiftable; releaseLock drops every claim this instance holds.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDBSQL;
import com.ibm.wcp.runtime.feedback.lm.db.PrefGetFieldsIterator;
import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRowSet;
import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;

/* **************************************************************************
 * 
 * This utility can be used to build a "virtual lock" around a set of PrefUser
 * objects in the lps_user_data table. This lock protects the rows of the user
 * object for the client using this utility.
 */
public class SifterLock implements Runnable {
    /**
     * Written to, and matched in, the minvalue column of this instance's lock row.
     */
    int lockName = 3;

    /**
     * Progress counter given to PrefDBSQL.getProgressString and incremented on every write; its
     * value lands in the lock row's timestamp column, so other instances can see this one
     * advancing.
     */
    int lockCount = 0;

    /**
     * Identifies this instance in the description column of its lock row, and as the prefix of the
     * owner tags on the users it claims.
     */
    String instanceId;

    /**
     * The thread that built this object; the update thread keeps looping only while that thread is
     * alive.
     */
    Thread childThread;

    PrefDB m_pDB;

    /**
     * Set when the update thread starts and cleared when this instance's lock row is removed,
     * which ends the update loop.
     */
    boolean appRunning = false;

    boolean lockCreated = false;

    /**
     * Set by findLockOwner: true when the owner it found comes only from a user's owner column,
     * with no lock row in the config table.
     */
    boolean abandonedUsers = true;

    boolean m_poolBuilding = false;

    String strName;

    String strValue;

    String strDescription;

    String strMinvalue;

    String strDefaultvalue;

    String strTimestamp;

    String strUserTable;

    String strUserColumn;

    String m_strGetSiftPri;

    String m_strSifterConstraint;

    /**
     * Column name of the owner tag in the user table, used as it stands.
     */
    String strOwner = "PASSWD_HINT";

    String m_strSifterPriorityName;

    String strSiftPriDone;

    String strSiftNeeded;

    String mentorPoolSql;

    String strConfigTable;

    int batchCount = 0;

    /**
     * Ids of the most recent batch; the same list object is stored in workingSiftees, so later
     * removals show in both places.
     */
    IntList m_sifteeList = new IntList();

    /**
     * Maps the claim time, in milliseconds since startOffset, to the ids claimed in that batch.
     */
    UnsortedIntObjectTable workingSiftees = new UnsortedIntObjectTable();

    String currentLockOwner;

    /**
     * The lock counter last read for currentLockOwner; polling compares it between reads.
     */
    int currentLockCount;

    /**
     * Base time, so that elapsed milliseconds fit in the int keys of workingSiftees.
     */
    long startOffset = System.currentTimeMillis();

    PrefRowSet results = new PrefRowSet();

    PrefRow row;

    /**
     * Reads table and column names from configuration, falling back to a default when a value is
     * null or empty. It also builds the SQL fragments that the other methods reuse.
     */
    public SifterLock(String p_strSifterPriorityName,
            String p_strSifterConstraint) {
        m_strSifterPriorityName = p_strSifterPriorityName;
        m_strSifterConstraint = p_strSifterConstraint;
        childThread = Thread.currentThread();
        try {
            // Host name followed by the current milliseconds; for example, host node1 at 12345
            // gives "node112345".
            instanceId = new StringBuffer().append(
                    InetAddress.getLocalHost().getHostName()).append(
                    System.currentTimeMillis()).toString();
        } catch (UnknownHostException e) {
            // When the host name cannot be resolved, a random 16-character string takes the place
            // of the host name.
            instanceId = new StringBuffer().append(
                    PrefUtil.createRandomString(16)).append(
                    System.currentTimeMillis()).toString();
        }
        m_pDB = PrefDB.getDB();

        strConfigTable = m_pDB.getStringConfigValue("lps.config");
        if (strConfigTable == null || strConfigTable.equals("")) {
            strConfigTable = "lps_cfg";
        }

        strName = m_pDB.getStringConfigValue("lps.config.name");
        if (strName == null || strName.equals("")) {
            strName = "name";
        }

        strValue = m_pDB.getStringConfigValue("lps.config.value");
        if (strValue == null || strValue.equals("")) {
            strValue = "value";
        }

        strDescription = m_pDB.getStringConfigValue("lps.config.description");
        if (strDescription == null || strDescription.equals("")) {
            strDescription = "description";
        }

        strMinvalue = m_pDB.getStringConfigValue("lps.config.minvalue");
        if (strMinvalue == null || strMinvalue.equals("")) {
            strMinvalue = "minvalue";
        }

        strDefaultvalue = m_pDB.getStringConfigValue("lps.config.defaultvalue");
        if (strDefaultvalue == null || strDefaultvalue.equals("")) {
            strDefaultvalue = "defaultvalue";
        }

        strTimestamp = m_pDB.getStringConfigValue("lps.config.timestamp");
        if (strTimestamp == null || strTimestamp.equals("")) {
            strTimestamp = "time_stamp";
        }

        strUserTable = m_pDB.getDBTableName("user_data");
        if (strUserTable == null || strUserTable.equals("")) {
            strUserTable = "lps_user_data";
        }

        strUserColumn = m_pDB.getDBFieldName("user_id");
        if (strUserColumn == null || strUserColumn.equals("")) {
            strUserColumn = "user_id";
        }

        // Finished users get priority 0, and users that need sifting again get priority 1; both
        // updates clear the owner tag.
        strSiftPriDone = new StringBuffer().append(m_strSifterPriorityName)
                .append(" = 0, ").append(strOwner).append(" = null")
                .toString();
        strSiftNeeded = new StringBuffer().append(m_strSifterPriorityName)
                .append(" = 1, ").append(strOwner).append(" = null").toString();

        // A user is eligible when its priority is positive. For any database type other than 4,
        // the user must also hold the table's maximum priority.
        String strMaxSiftPri = new StringBuffer().append(
                m_strSifterPriorityName).append(" > 0").toString();
        if (m_pDB.getDBType() != 4) {
            strMaxSiftPri = new StringBuffer().append(strMaxSiftPri).append(
                    "  and ").append(m_strSifterPriorityName).append(
                    " = ( select max(").append(m_strSifterPriorityName).append(
                    ") from ").append(strUserTable).append(" )").toString();
        }

        // A non-blank caller constraint is joined in front of the eligibility test with "and".
        if (m_strSifterConstraint != null
                && !m_strSifterConstraint.trim().equals("")) {
            m_strGetSiftPri = new StringBuffer().append(m_strSifterConstraint)
                    .append(" and ").append(strMaxSiftPri).toString();
        } else {
            m_strGetSiftPri = strMaxSiftPri;
        }

        mentorPoolSql = " select $select from $table where $where ";
        // The pool counts as building when a config row has value 'PrefAppLock', minvalue 4 and
        // defaultvalue equal to this sifter's priority name.
        String strWhere = new StringBuffer().append(strValue).append(
                " = 'PrefAppLock' and ").append(strMinvalue).append(" = ")
                .append(4).append(" and ")
                .append(strDefaultvalue).append(" = '").append(
                        m_strSifterPriorityName).append("'").toString();
        mentorPoolSql = PrefUtil.str_subst(mentorPoolSql, "$select",
                strDescription);
        mentorPoolSql = PrefUtil.str_subst(mentorPoolSql, "$table",
                strConfigTable);
        mentorPoolSql = PrefUtil.str_subst(mentorPoolSql, "$where", strWhere);
    }

    /**
     * Returns true after appending newly claimed ids to sifteeList. Otherwise it may wait on
     * another instance's lock until that instance finishes or stops advancing, then clears the
     * stalled owner and retries.
     */
    public boolean acquireLock(IntList sifteeList, int lMaxToFetch) {
        PrefRowSet results = new PrefRowSet();

        // If the data base isn't connected, this request doesn't make sense.
        if (!m_pDB.isConnected()) {
            return false;
        }

        // Empty the siftee list
        m_sifteeList = new IntList();

        // Check to see if there is anyone in the user pool eligible
        // for sifting.
        String sql = " select $select from $table where $where ";
        sql = PrefUtil.str_subst(sql, "$select", strUserColumn);
        sql = PrefUtil.str_subst(sql, "$table", strUserTable);
        // Counts eligible users whose owner is null or differs from the bare instanceId.
        sql = PrefUtil.str_subst(sql, "$where", new StringBuffer().append(
                m_strGetSiftPri).append(" and (").append(strOwner).append(
                " is null or ").append(strOwner).append(" != '").append(
                instanceId).append("')").toString());
        m_pDB.getFields(sql, results);
        PrefRow row = results.getRow(0);

        // No one is eligible to be sifted.
        if (row.getSize() == 0) {
            return false;
        }

        // Try building the Lock.
        if (createLockInfo()) // We got the lock, now claim some users
        {
            // 1. Succeeded, claim some users
            if (claimUsers(sifteeList, lMaxToFetch)) {
                return true;
            }
            // The claim found nothing, so this looks for another instance holding a lock or owner
            // tags.
            findLockOwner();

            // 2. Polling to see if lock owner is still running
            while (!instanceId.equals(currentLockOwner) && currentLockOwner != null) {
                String prevOwner = currentLockOwner;
                int failCount = 0;
                int interruptCount = 0;
                boolean finished = false;
                // Polls every 5.5 s, while the owner's update thread writes every 5 s. Three polls
                // in a row with an unchanged counter (about 16.5 s), or three interruptions, end
                // the wait.
                do {
                    try {
                        Thread.currentThread().sleep(5500);
                        // Saved before checkLockOwnerPresent, which may overwrite currentLockCount
                        // with a fresh value.
                        int oldLockCount = currentLockCount;
                        if (!checkLockOwnerPresent(currentLockOwner)) {
                            // The owner has no eligible users tagged any more, so it is treated as
                            // done.
                            finished = true;
                        } else {
                            if (currentLockCount == oldLockCount) {
                                failCount++;
                            } else {
                                failCount = 0;
                            }
                        }
                    } catch (InterruptedException e) {
                        interruptCount++;
                        e.printStackTrace();
                    }
                } while (failCount < 3 && interruptCount < 3 && !finished);
                // 3. Recover owner, if failure
                if (finished) {
                    // When the owner was found only through owner tags, those leftover tags are
                    // cleared before its lock row is deleted.
                    if (abandonedUsers) {
                        // abandoned users.
                        clearUserLock(currentLockOwner);
                    }
                    // Recovered.
                    removeLockInfo(currentLockOwner);
                } else {
                    // remove yourself and return false
                    if (interruptCount >= 3) {
                        // Polling kept being interrupted. Let's stop trying to sift.
                        removeLockInfo(instanceId);
                        return false;
                    }
                    // Didn't recover, first make room for new owner.
                    clearUserLock(currentLockOwner);
                    removeLockInfo(currentLockOwner);
                }
                // 4. Claim your users
                if (claimUsers(sifteeList, lMaxToFetch)) {
                    return true;
                } else {
                    findLockOwner();
                }
            }

            // 5. Didn't succeed
            removeLockInfo(instanceId);
            return false;
        } else {
            // When the lock row cannot be inserted, this returns false without claiming anything
            // and leaves sifteeList unchanged.
            return false;
        }
    }

    public boolean poolBuilding() {
        return m_poolBuilding;
    }

    /**
     * Sets the user's priority to 0, clears its owner tag, and removes its id from the first batch
     * list that holds it; the update thread later drops empty lists.
     */
    public void doneSifting(PrefUser toUser) {
        int id = toUser.getID();
        String sql = " update $update set $set where $where ";
        sql = PrefUtil.str_subst(sql, "$update", strUserTable);
        sql = PrefUtil.str_subst(sql, "$set", strSiftPriDone);
        sql = PrefUtil
                .str_subst(sql, "$where", new StringBuffer().append(
                        strUserColumn).append(" = ").append(id).toString());
        m_pDB.updateFields(sql);

        // Remove the user from the workingSiftees list.
        Iterator iter = workingSiftees.values();
        int index;
        boolean userFound = false;
        while (iter.hasNext()) {
            IntList list = (IntList) iter.next();
            index = list.indexOf(id);
            if (index != -1) {
                userFound = true;
                list.remove(index);
                break;
            }
        }
    }

    /**
     * Sets priority back to 1, so the user is eligible again and untagged. The update thread also
     * calls this for batches that have gone stale.
     */
    public void markSiftable(int id) {
        String sql = " update $update set $set where $where ";
        sql = PrefUtil.str_subst(sql, "$update", strUserTable);
        sql = PrefUtil.str_subst(sql, "$set", strSiftNeeded);
        sql = PrefUtil
                .str_subst(sql, "$where", new StringBuffer().append(
                        strUserColumn).append(" = ").append(id).toString());
        m_pDB.updateFields(sql);
        // Remove the user from the workingSiftees list.
        Iterator iter = workingSiftees.values();
        int index;
        while (iter.hasNext()) {
            IntList list = (IntList) iter.next();
            index = list.indexOf(id);
            if (index != -1) {
                list.remove(index);
                break;
            }
        }
    }

    private boolean claimUsers(IntList sifteeList, int lMaxToFetch) {
        // Get the batch id
        int batchId = batchCount++;
        batchCount %= 32000;

        // 1. Update the "n" most eligible users
        String sql = " update $update set $set where $where ";
        // The tag is instanceId + "id" + batch; for example, instance h1 and batch 7 give "h1id7".
        String strSet = new StringBuffer().append(strOwner).append(" = '")
                .append(instanceId).append("id").append(batchId).append("'")
                .toString();
        // PrefDBSQL.getSiftPriSub builds the row selection from the eligibility test and
        // lMaxToFetch.
        String strWhere = PrefDBSQL.getSiftPriSub(strUserColumn, strOwner,
                strUserTable, m_strGetSiftPri, lMaxToFetch);
        sql = PrefUtil.str_subst(sql, "$update", strUserTable);
        sql = PrefUtil.str_subst(sql, "$set", strSet);
        sql = PrefUtil.str_subst(sql, "$where", strWhere);
        m_pDB.updateFields(sql);

        // 2. Get the "n" protected users
        sql = " select $select from $table where $where ";
        // Reads back only the rows that carry this exact batch tag, so the result lists just the
        // users this update tagged and that still hold the tag.
        strWhere = new StringBuffer().append(m_strGetSiftPri).append(" and ")
                .append(strOwner).append(" = '").append(instanceId).append(
                        "id").append(batchId).append("'").toString();
        sql = PrefUtil.str_subst(sql, "$select", strUserColumn);
        sql = PrefUtil.str_subst(sql, "$table", strUserTable);
        sql = PrefUtil.str_subst(sql, "$where", strWhere);
        PrefGetFieldsIterator pIter = m_pDB.getFields(sql);
        // 3. Insert the users into the working table, and return this list
        if (pIter != null) {
            // The batch is stored under its elapsed-millisecond key before it is filled; because
            // the same list object is stored, ids added afterwards appear in the table.
            workingSiftees.put(
                    (int) (System.currentTimeMillis() - startOffset),
                    m_sifteeList);
            while (pIter.hasMoreRows()) {
                PrefField lUserID = new PrefField();
                pIter.getField(0, lUserID);
                // Each id is inserted at the front, so the list is in reverse read order.
                m_sifteeList.add(0, lUserID.getIntValue());
                // The update thread is started on the first row read while it is not running.
                if (!appRunning) // if the timestamp thread isn't running
                {
                    startUpdateThread();
                }
            }
        }
        // A batch with no rows returns false and leaves sifteeList untouched.
        if (m_sifteeList.size != 0) {
            sifteeList.addAll(m_sifteeList);
            return true;
        }
        return false;
    }

    /**
     * True when any eligible user still carries owner's tag prefix. In that case it also refreshes
     * currentLockCount from the owner's lock row, and leaves the count unchanged if that row is
     * gone.
     */
    private boolean checkLockOwnerPresent(String owner) {
        PrefRowSet results = new PrefRowSet();
        String sql = " select $select from $table where $where ";
        String strWhere = new StringBuffer().append(m_strGetSiftPri).append(
                " and ").append(strOwner).append(" like '").append(owner)
                .append("id%'").toString();
        sql = PrefUtil.str_subst(sql, "$select", strUserColumn);
        sql = PrefUtil.str_subst(sql, "$table", strUserTable);
        sql = PrefUtil.str_subst(sql, "$where", strWhere);
        m_pDB.getFields(sql, results);

        PrefRow row = results.getRow(0);
        if (row.getSize() > 0) {
            // Now, get the lock count if lock exists
            sql = " select $select from $table where $where ";
            strWhere = new StringBuffer().append(strValue).append(
                    " = 'SifterLock' and ").append(strDescription).append(
                    " = '").append(owner).append("'").toString();
            sql = PrefUtil.str_subst(sql, "$select", strTimestamp);
            sql = PrefUtil.str_subst(sql, "$table", strConfigTable);
            sql = PrefUtil.str_subst(sql, "$where", strWhere);
            m_pDB.getFields(sql, results);
            row = results.getRow(0);
            if (row.getSize() > 0) {
                currentLockCount = row.getField(0).getIntValue();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * First picks another instance's lock row, taking its owner and counter. Failing that, it
     * derives the owner from a tag on an eligible user. A null result ends the polling loop in
     * acquireLock.
     */
    private String findLockOwner() {
        abandonedUsers = false;
        PrefRowSet results = new PrefRowSet();

        String sql = " select $select from $table where $where ";
        String lockOwner = null;

        String strSelect = new StringBuffer().append(strDescription).append(
                ", ").append(strTimestamp).toString();
        String strWhere = new StringBuffer().append(strValue).append(
                " = 'SifterLock' and ").append(strDescription).append(" != '")
                .append(instanceId).append("'").toString();

        sql = PrefUtil.str_subst(sql, "$select", strSelect);
        sql = PrefUtil.str_subst(sql, "$table", strConfigTable);
        sql = PrefUtil.str_subst(sql, "$where", strWhere);
        m_pDB.getFields(sql, results);

        PrefRow row = results.getRow(0);
        if (row.getSize() > 0) {
            currentLockOwner = row.getField(0).getStringValue();
            currentLockCount = row.getField(1).getIntValue();
            return currentLockOwner;
        }

        // If here, abandoned users
        sql = " select $select from $table where $where ";
        strWhere = new StringBuffer().append(m_strGetSiftPri).append(" and ")
                .append(strOwner).append(" is not null").toString();

        sql = PrefUtil.str_subst(sql, "$select", strOwner);
        sql = PrefUtil.str_subst(sql, "$table", strUserTable);
        sql = PrefUtil.str_subst(sql, "$where", strWhere);
        m_pDB.getFields(sql, results);
        row = results.getRow(0);
        if (row.getSize() > 0) {
            String strTmp = row.getField(0).getStringValue();
            if (strTmp.indexOf("id") != -1) {
                // Cuts the tag at its last "id"; for example, "h1id7" gives owner "h1".
                currentLockOwner = strTmp.substring(0, strTmp.lastIndexOf("id"));
            } else {
                currentLockOwner = strTmp;
            }
        } else {
            currentLockOwner = null;
        }
        abandonedUsers = true;
        return currentLockOwner;
    }

    /**
     * Returns at once once the row exists. Otherwise it inserts a row whose name is the current
     * timestamp, whose value is 'SifterLock' and whose description is instanceId, along with
     * lockName and the counter.
     */
    private boolean createLockInfo() {
        if (lockCreated) {
            return true;
        }

        String sql = " insert into $insert ( $fields ) values ( $values ) ";
        String strFields = new StringBuffer().append(strName).append(", ")
                .append(strValue).append(", ").append(strDescription).append(
                        ", ").append(strMinvalue).append(", ").append(
                        strTimestamp).toString();
        String strValues = new StringBuffer().append(
                PrefDBSQL.getTimeStampString()).append(", ").append(
                "'SifterLock'").append(", '").append(instanceId).append(
                "', ").append(lockName).append(", ").append(
                PrefDBSQL.getProgressString(lockCount++)).toString();
        sql = PrefUtil.str_subst(sql, "$insert", strConfigTable);
        sql = PrefUtil.str_subst(sql, "$fields", strFields);
        sql = PrefUtil.str_subst(sql, "$values", strValues);
        // Any exception from the insert is swallowed, so a failed insert just returns false.
        try {
            if (m_pDB.updateFields(sql, false)) {
                lockCreated = true;
            }
        } catch (Exception e) {
            // Prevent this method from throwing an exception to the caller.
        }
        return lockCreated;
    }

    /**
     * Clears every owner tag that starts with instanceId, then deletes the lock row, which also
     * stops the update thread.
     */
    public void releaseLock() {
        clearUserLock(instanceId);
        removeLockInfo(instanceId);
    }

    private void clearUserLock(String id) {
        String sql = " update $update set $set where $where ";
        String strSet = new StringBuffer().append(strOwner).append(" = null")
                .toString();
        // A prefix match, so one call clears all of an owner's batch tags.
        String strWhere = new StringBuffer().append(strOwner).append(
                " like '").append(id).append("%'").toString();
        sql = PrefUtil.str_subst(sql, "$update", strUserTable);
        sql = PrefUtil.str_subst(sql, "$set", strSet);
        sql = PrefUtil.str_subst(sql, "$where", strWhere);
        m_pDB.updateFields(sql);
    }

    private void removeLockInfo(String id) {
        // For this instance's own row, the flags are reset so the next acquireLock inserts the row
        // again and the next claim starts a fresh update thread.
        if (id.equals(instanceId)) {
            lockCreated = false;
            appRunning = false;
        }
        String sql = " delete from $delete where $where ";
        String strWhere = new StringBuffer().append(strValue).append(
                " = 'SifterLock' and ").append(strMinvalue).append(" = ")
                .append(lockName).append(" and ").append(strDescription)
                .append(" = '").append(id).append("'").toString();
        sql = PrefUtil.str_subst(sql, "$delete", strConfigTable);
        sql = PrefUtil.str_subst(sql, "$where", strWhere);
        m_pDB.updateFields(sql);
    }

    /**
     * Sets m_poolBuilding when mentorPoolSql returns any row. It reuses the results and row
     * fields.
     */
    public void determinePoolBuilding() {
        m_pDB.getFields(mentorPoolSql, results);
        row = results.getRow(0);
        m_poolBuilding = (row.getSize() > 0);
    }

    /**
     * Every 5 s it raises the lock counter, drops empty batches, returns batches older than an
     * hour to the pool, and refreshes the pool-building flag.
     */
    public void run() // Continuously update the timestamp of the lock
    {
        String sql = " update $update set $set where $where ";
        String strWhere = new StringBuffer().append(strValue).append(
                " = 'SifterLock' and ").append(strDescription).append(
                " = '").append(instanceId).append("' and ").append(
                strMinvalue).append(" = ").append(lockName).toString();
        int key;
        IntList keyList = new IntList();
        sql = PrefUtil.str_subst(sql, "$update", strConfigTable);
        sql = PrefUtil.str_subst(sql, "$where", strWhere);
        while (childThread.isAlive() && appRunning) {
            try {
                String uSql = PrefUtil.str_subst(sql, "$set", new StringBuffer()
                        .append(strTimestamp).append(" = ").append(
                                PrefDBSQL.getProgressString(lockCount++))
                        .toString());
                m_pDB.updateFields(uSql);
                // Periodically clear out keys that are older than an hour
                // in milliseconds
                int currentTime = (int) (System.currentTimeMillis() - startOffset);
                IntIterator iter = workingSiftees.keys();
                IntList list;
                // Keys are copied first, so entries can be removed without changing the table
                // under its own key iterator.
                keyList.clear();
                while (iter.hasNext()) {
                    keyList.add(iter.next());
                }
                iter = keyList.iterator();
                while (iter.hasNext()) {
                    key = iter.next();
                    list = (IntList) workingSiftees.get(key);
                    if (list.size() == 0) {
                        workingSiftees.remove(key);
                        continue;
                    }
                    // 3600000 ms is one hour; each id in the batch goes back to priority 1 with
                    // its tag cleared.
                    if (currentTime - key > 3600000) {
                        IntIterator intList = list.iterator();
                        // Mark need for sifting
                        while (intList.hasNext()) {
                            markSiftable(intList.next());
                        }
                        workingSiftees.remove(key);
                    }
                }
                // With no batches left, the lock row is deleted; that clears appRunning, so the
                // loop ends after this pass.
                if (workingSiftees.size() == 0) {
                    removeLockInfo(instanceId);
                }
                determinePoolBuilding();
                Thread.currentThread().sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void startUpdateThread() {
        // Set before start, so the new thread's loop condition holds from its first check.
        appRunning = true;
        new Thread(this).start();
    }
}
