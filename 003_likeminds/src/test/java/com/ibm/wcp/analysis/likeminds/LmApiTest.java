/*
 * Checks the recommendation and logging API against seeded Derby tables: preference predictions
 * through mentors, item-affinity predictions from sample items, rating and action logging, and
 * reading transaction types. The seed rows use ids from 7001 upward, and each assertion traces
 * back to those rows. The data method runs once for the class, so later inserts such as the
 * affinity rows and logged ratings add to the same tables.
 */
package com.ibm.wcp.analysis.likeminds;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.wcp.runtime.feedback.lm.LmDerby;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LmApiTest
{
    @BeforeAll
    static void data() throws Exception
    {
        // ann rates d1 10, d2 4, d3 12 and p1 13, and bob rates d2 8. cy has both as mentors at 50
        // each, and dee has no ratings yet.
        LmDerby.exec("insert into lps_user_data (user_id, resource_id) values (7001, 'ann'), (7002, 'bob'), (7003, 'cy'), (7004, 'dee')",
            "insert into lps_item_data (item_id, resource_id, resource_collection, title, ratability, rating, avgrating) values "
                + "(7101, 'd1', 'Docs', 'One', 5, 3, 4), (7102, 'd2', 'Docs', 'Two', 6, 2, 7), (7103, 'd3', 'Docs', 'Three', 7, 1, 2), "
                + "(7104, 'p1', 'People', 'Pat', 8, 0, 0)",
            "insert into lps_user_rating (user_id, item_id, rating) values (7001, 7101, 10), (7001, 7102, 4), (7001, 7103, 12), "
                + "(7001, 7104, 13), (7002, 7102, 8)",
            "insert into lps_user_mentor (user_id, mentor_user_id, value) values (7003, 7001, 50), (7003, 7002, 50)",
            "insert into lps_trx_type (type_id, type_name, adj_total, total, decay_weight, mentor_weight, proc_flags) "
                + "values (7201, 'lmclick', 1.5, 2.5, 0.25, 3, 4)");
    }

    @Test
    void recommendationsInTheEnginesOrder()
    {
        LMRecommendContent rc = new LMRecommendContent();
        // item 7102: (4 + 8) / 2 from both mentors; 7101 and 7103 from ann alone; 7104 is no Doc
        Object[][] recs = rc.getRecommendations(new PznLmUser("cy"), "ignored", ILMRecommender.ALLITEMS, "Docs",
            ILMRecommender.PREFERENCE, null);
        assertEquals(3, recs.length);
        // A row holds the resource id, prediction, confidence, ratability as Long, rating and
        // avgrating; d3 has only ann's 12 behind it, so its confidence is ann's 50.
        assertArrayEquals(new Object[] {"d3", 12.0, 50, 7L, 1, 2}, recs[0]);
        assertEquals("d1", recs[1][0]);
        // d2 has both mentors behind it, so its confidence is 50 + 50 = 100, and at 6.0 it comes
        // last after d3 (12) and d1 (10).
        assertArrayEquals(new Object[] {"d2", 6.0, 100, 6L, 2, 7}, recs[2]);

        // a count, and ids the caller restricts to (for that query only)
        assertEquals(1, rc.getRecommendations(new PznLmUser("cy"), null, 1, "Docs", ILMRecommender.PREFERENCE, null).length);
        recs = rc.getRecommendations(new PznLmUser("cy"), null, 5, "Docs", ILMRecommender.PREFERENCE, new String[] {"d1", "d2"});
        // Within the restriction the order still follows the prediction: d1 at 10 before d2 at 6.
        assertEquals(List.of("d1", "d2"), List.of(recs[0][0], recs[1][0]));
        // Without the id list all three Docs come back again.
        assertEquals(3, rc.getRecommendations(new PznLmUser("cy"), null, 5, "Docs", ILMRecommender.PREFERENCE, null).length);

        assertNull(rc.getRecommendations(new PznLmUser("nobody"), null, 5, "Docs", ILMRecommender.PREFERENCE, null));
        // An unknown engine gives an empty array, unlike an unknown user, which gives null.
        assertEquals(0, new LMRecommendContent().getRecommendations(new PznLmUser("cy"), null, 5, "Docs", "noSuchEngine", null).length);
    }

    @Test
    void itemAffinityRecommendationsForSampleItems() throws Exception
    {
        LmDerby.exec("insert into lps_item_affinity (item_id_1, item_id_2, confidence, shared_count, prediction) values "
            + "(7101, 7102, 0.9, 9, 4.0), (7101, 7103, 0.25, 1, 1.5), (7101, 7104, 0.8, 4, 6.0), "
            + "(7104, 7101, 0.9, 3, 9.0), (7104, 7102, 0.1, 1, 1.0), (7104, 7103, 0.5, 2, 2.5)");
        // the samples d1 and p1 are not recommended; d3 takes its better row, the one of p1
        Object[][] recs = new LMRecommendContent().getRecommendations(new PznLmUser("cy"),
            new PznLmItem[] {new PznLmItem("d1", "Docs"), new PznLmItem("p1", "People"), new PznLmItem("none", "Docs")},
            "ignored", ILMRecommender.ALLITEMS, "Docs", ILMRecommender.AFFINITY, null);
        // The id none has no item and adds nothing. d1 and p1, being samples, are dropped, so only
        // d2 and d3 remain.
        assertEquals(2, recs.length);
        // d2's only row comes from d1, with prediction 4.0 and confidence 0.9 shown as 90.
        assertArrayEquals(new Object[] {"d2", 4.0, 90, 6L, 2, 7}, recs[0]);
        assertArrayEquals(new Object[] {"d3", 2.5, 50, 7L, 1, 2}, recs[1]);
    }

    @Test
    void ratingsAndActionsLandInTheTables() throws Exception
    {
        LmLogApi log = new LmLogApi();
        Hashtable filters = new Hashtable();
        filters.put("RESOURCE_COLLECTION", "Staff");
        // A filter key the configuration does not name is passed along without making the call
        // fail.
        filters.put("NOT_CONFIGURED", "x");
        log.logRating(new PznLmUser("dee"), new PznLmItem("d3", "Docs"), 9, filters);
        assertEquals(List.of("7103 9"), LmDerby.rows("select item_id, rating from lps_user_rating where user_id = 7004 and item_id = 7103"));
        // The RESOURCE_COLLECTION filter is written to dee's user_data row.
        assertEquals(List.of("Staff"), LmDerby.rows("select resource_collection from lps_user_data where user_id = 7004"));

        log.logAction(new PznLmUser("dee"), new PznLmItem("p1", "People"), 7201, null);
        assertEquals(List.of("7104 7201"), LmDerby.rows("select item_id, type_id from lps_user_transaction where user_id = 7004"));

        // unknown users and items are not logged
        log.logRating(new PznLmUser("nobody"), new PznLmItem("d3", "Docs"), 9, null);
        log.logAction(new PznLmUser("dee"), new PznLmItem("d3", "People"), 7201, null);
        // Still one transaction for dee, because the d3 in People added none.
        assertEquals(List.of("1"), LmDerby.rows("select count(*) from lps_user_transaction where user_id = 7004"));
    }

    @Test
    void transactionTypesByPosition()
    {
        Vector types = new LmLogApi().getLmTrxTypes();
        LmTrxType type = null;
        // The type is found by id, so the test does not depend on where 7201 falls in the vector.
        for (Object t : types)
            if (((LmTrxType) t).getId() == 7201)
                type = (LmTrxType) t;
        assertEquals("lmclick", type.getName());
        // The totals come back as floats, the decay weight as a double, and the mentor weight and
        // flags as ints, matching the seeded 1.5, 2.5, 0.25, 3 and 4.
        assertEquals(1.5f, type.getAdjustedTotal());
        assertEquals(2.5f, type.getTotal());
        assertEquals(0.25, type.getDecayWeight());
        assertEquals(3, type.getMentorWeight());
        assertEquals(4, type.getProcFlags());
    }
}
