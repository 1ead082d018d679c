/*
 * Drives the legacy recommendation and logging classes against the engine's Derby tables, seeded
 * once for the class. The recommendation test reads predictions for a user whose only mentor has
 * rated the items. The logging test checks that ratings and actions for unknown resources create
 * user and item rows.
 */
package com.ibm.wcp.analysis.likeminds;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.wcp.runtime.feedback.lm.LmDerby;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The legacy classes through the recommender client stand-in. */
class LegacyApiTest
{
    @BeforeAll
    static void data() throws Exception
    {
        // lann rates l1 3, l2 11 and l3 13; lcy's only mentor is lann, with value 60, so lcy's
        // predictions follow lann's ratings.
        LmDerby.exec("insert into lps_user_data (user_id, resource_id) values (7401, 'lann'), (7402, 'lcy')",
            "insert into lps_item_data (item_id, resource_id, resource_collection) values (7501, 'l1', 'LDocs'), "
                + "(7502, 'l2', 'LDocs'), (7503, 'l3', 'LOther')",
            "insert into lps_user_rating (user_id, item_id, rating) values (7401, 7501, 3), (7401, 7502, 11), (7401, 7503, 13)",
            "insert into lps_user_mentor (user_id, mentor_user_id, value) values (7402, 7401, 60)");
    }

    @Test
    void recommendationsThroughTheClient()
    {
        LegacyRecommendContent rc = new LegacyRecommendContent();
        // l3 is in LOther, so only the two LDocs items come back, l2 (rated 11) before l1 (rated
        // 3).
        Object[][] recs = rc.getRecommendations(new PznLmUser("lcy"), null, ILMRecommender.ALLITEMS, "LDocs", ILMRecommender.PREFERENCE, null);
        assertEquals(List.of("l2", "l1"), List.of(recs[0][0], recs[1][0]));
        assertEquals(2, recs.length);
        // Restricted to the id l1, only one row remains even though the count allows five.
        recs = rc.getRecommendations(new PznLmUser("lcy"), null, 5, "LDocs", ILMRecommender.PREFERENCE, new String[] {"l1"});
        assertEquals(1, recs.length);
        // A user with no user_data row gives null, not an empty array.
        assertNull(rc.getRecommendations(new PznLmUser("nobody"), null, 5, "LDocs", ILMRecommender.PREFERENCE, null));
    }

    @Test
    void loggingCreatesUsersAndItems() throws Exception
    {
        LegacyLogApi log = new LegacyLogApi();
        // Neither lnew nor lnewdoc exists yet; the rating creates both, and the item keeps the
        // collection LDocs.
        log.logRating(new PznLmUser("lnew"), new PznLmItem("lnewdoc", "LDocs"), 8, null);
        assertEquals(List.of("8 LDocs"), LmDerby.rows("select r.rating, i.resource_collection from lps_user_rating r, lps_user_data u, "
            + "lps_item_data i where r.user_id = u.user_id and r.item_id = i.item_id and u.resource_id = 'lnew' and i.resource_id = 'lnewdoc'"));

        log.logAction(new PznLmUser("lnew"), new PznLmItem("l1", "LDocs"), 3, null);
        // The action on the existing item l1 is stored with its item id 7501 and the action number
        // 3 as type.
        assertEquals(List.of("7501 3"), LmDerby.rows("select t.item_id, t.type_id from lps_user_transaction t, lps_user_data u "
            + "where t.user_id = u.user_id and u.resource_id = 'lnew'"));
    }
}
