/*
 * Tests loading, merging and committing a user's transactions against the shared Derby database,
 * and two transaction filters. Each test that stores transactions uses a user id of its own, so
 * the rows it reads back are only its own; the transaction types are reset once for the whole
 * class.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.wcp.runtime.feedback.lm.LmDerby;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TransactionsTest
{
    static PrefDB db;

    @BeforeAll
    static void types() throws Exception
    {
        // Replaces every type with two: 1 is view and 2 is buy.
        LmDerby.exec("delete from lps_trx_type",
            "insert into lps_trx_type values (1, 'view', 0, 0, 1.0, 1, 0, 0, 0), (2, 'buy', 0, 0, 1.0, 5, 0, 0, 0)");
        db = PrefDB.getDB();
    }

    @Test
    void transactionsOfSeveralTypesLoadedMergedAndCommitted() throws Exception
    {
        long now = System.currentTimeMillis();
        LmDerby.exec("insert into lps_user_data (user_id) values (801)",
            "insert into lps_user_transaction (user_id, item_id, type_id, time_stamp, value, adj_count) values "
                + "(801, 1, 1, " + now + ", 1, 1), (801, 1, 2, " + now + ", 20, 1), (801, 2, 1, " + now + ", 1, 1)");
        // Loads the three stored rows: a view and a buy of item 1 and a view of item 2.
        PrefTransactionSet trx = PrefUser.findUser(db, 801).getTransactions(0);
        assertEquals(3, trx.getSize());
        assertEquals(2, trx.getNumTransactions(1));
        assertEquals(1, trx.getNumTransactions(1, 2));
        assertEquals("buy", trx.getTransactionTypes().getName(2));

        // a second view of item 2 merges into the held one
        trx.add(new PrefTransaction(801, 2, 1, now, 1.0));
        // The added transaction has the same user, item and type as a held row, so the size stays
        // 3 and the values add: 1 + 1 gives the 2.0 committed for item 2.
        assertEquals(3, trx.getSize());
        assertTrue(trx.commit());
        assertEquals(List.of("1 1 1.0", "1 2 20.0", "2 1 2.0"),
            LmDerby.rows("select item_id, type_id, value from lps_user_transaction where user_id = 801 order by item_id, type_id"));
    }

    @Test
    void aSetOfMultipleTransactionsKeepsTheStoredOnesOfAnItem() throws Exception
    {
        long now = System.currentTimeMillis();
        LmDerby.exec("insert into lps_user_data (user_id) values (804)",
            "insert into lps_user_transaction (user_id, item_id, type_id, time_stamp, value, adj_count) values (804, 1, 1, " + now + ", 1, 1)");
        PrefTrxSet trx = (PrefTrxSet) PrefUser.findUser(db, 804).getTransactions(0);
        // Copies the set's info but allows several transactions per item and type, so the added
        // one is kept beside the stored one.
        trx.m_pInfo = new PrefTransactionSetInfo(trx.m_pInfo)
        {
            public boolean allowMultipleXactions() { return true; }
        };
        trx.add(new PrefTransaction(804, 1, 1, now, 3.0));
        // Both the stored 1.0 and the added 3.0 are held, and both are committed.
        assertEquals(2, trx.getSize());
        assertTrue(trx.commit());
        assertEquals(List.of("1.0", "3.0"), LmDerby.rows("select value from lps_user_transaction where user_id = 804 order by value"));
    }

    @Test
    void aSetWhoseLoadFailedIsReadAgainBeforeATransactionIsMerged() throws Exception
    {
        long now = System.currentTimeMillis();
        LmDerby.exec("insert into lps_user_data (user_id) values (805)",
            "insert into lps_user_transaction (user_id, item_id, type_id, time_stamp, value, adj_count) values (805, 2, 1, " + now + ", 1, 1)");
        PrefTrxSet trx = new PrefTrxSet(PrefUser.findUser(db, 805), 0);
        PrefTransactionSetInfo info = trx.m_pInfo;
        // Pointing the info at a missing table makes the load fail, so the set reports no rows.
        trx.m_pInfo = new PrefTransactionSetInfo(info)
        {
            public String getTableName() { return "no_such_table"; }
        };
        assertEquals(0, trx.getSize());
        trx.m_pInfo = info;
        // With the real info back, the add reads the stored view of item 2 first and merges into
        // it, giving one row with 1 + 1 = 2.0.
        trx.add(new PrefTransaction(805, 2, 1, now, 1.0));
        assertTrue(trx.commit());
        assertEquals(List.of("2 2.0"), LmDerby.rows("select item_id, value from lps_user_transaction where user_id = 805"));
    }

    @Test
    void defaultFilterAcceptsListedTypesAndRatingRange()
    {
        // The buyonly filter takes its settings from the lps_cfg rows LmDerby adds: type buy only
        // and a minimum rating of 3.
        PrefTransactionFilter filter = db.getTransactionFilterMgr().getFilter("buyonly");
        assertTrue(filter instanceof DefTrxFilter);
        PrefUser user = PrefUser.findUser(db, 802);
        assertTrue(filter.processTransaction(new Properties(), 0, user, new PrefTransaction(802, 1, 2, 0L)));
        // Type 1 is view, which is not listed, so it is rejected.
        assertFalse(filter.processTransaction(new Properties(), 0, user, new PrefTransaction(802, 1, 1, 0L)));
        PrefRating rating = new PrefRating();
        rating.m_fValue = 2;
        assertFalse(filter.processRating(new Properties(), 0, user, rating));
        rating.m_fValue = 3;
        // The minimum is inclusive: 2 fails and 3 passes.
        assertTrue(filter.processRating(new Properties(), 0, user, rating));
    }

    @Test
    void ecommerceFilterDerivesRatingFromTransactions() throws Exception
    {
        long now = System.currentTimeMillis();
        LmDerby.exec("insert into lps_user_data (user_id) values (803)",
            "insert into lps_user_transaction (user_id, item_id, type_id, time_stamp, value, adj_count) values "
                + "(803, 7, 1, " + now + ", 1, 4), (803, 7, 2, " + now + ", 1, 2), (803, 8, 1, " + now + ", 1, 1)");
        PrefUser user = PrefUser.findUser(db, 803);
        PrefTransactionFilter filter = PrefTransactionFilter.createFilter("libECommerceFilter", "shop", db);
        PrefRating rating = new PrefRating();
        rating.m_lItemID = 7;
        // 4 views at weight 1 plus 2 buys at weight 5 = 14, capped at the top of the scale (13)
        assertTrue(filter.processRating(new Properties(), 0, user, rating));
        assertEquals(13.0f, rating.getValue());
        rating.m_lItemID = 9;
        // Item 9 has no transactions, so no rating is derived.
        assertFalse(filter.processRating(new Properties(), 0, user, rating));
        Iterator it = user.getTransactions(0).getFilteredIterator(db, new Properties(), 8);
        // Item 8 has one view, so the filtered iterator is not empty.
        assertTrue(it.hasNext());
    }
}
