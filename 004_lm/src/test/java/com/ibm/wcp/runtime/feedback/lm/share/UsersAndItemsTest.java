/*
 * Tests the preference cache layer against the Derby test tables. Rows inserted with LmDerby.exec
 * are loaded through PrefItemCache and PrefUser. They are changed in memory, committed, and read
 * back with LmDerby.rows. Ids with no rows come back as temporary objects, and a purge with age 0
 * drops them.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.wcp.runtime.feedback.lm.LmDerby;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.db.PrefItemCache;
import java.util.Iterator;
import java.util.List;
import org.junit.jupiter.api.Test;

class UsersAndItemsTest
{
    @Test
    void itemsFoundByIdAndNameAndPurgedByAge() throws Exception
    {
        LmDerby.exec("insert into lps_item_data (item_id, title) values (710, 'Seven Ten')");
        PrefItemCache cache = new PrefItemCache(PrefDB.getDB());
        // Item 710 has a row, so the cache loads it. Item 711 below has none, yet find still
        // returns an object, marked temporary, not null.
        PrefItem item = (PrefItem) cache.find(710);
        assertTrue(item.isLoaded());
        assertEquals("Seven Ten", item.getName());
        assertSame(item, cache.find("Seven Ten"));
        assertTrue(cache.find(711).isTemporary());
        // With a one-hour age nothing is old enough to drop. After the 20 ms sleep, age 0 drops
        // both cached entries, 710 and the temporary 711.
        assertEquals(0, cache.purge(3600));
        Thread.sleep(20);
        assertEquals(2, cache.purge(0));
    }

    @Test
    void userRatingsAndMentorsReadBackAndCommitted() throws Exception
    {
        LmDerby.exec("insert into lps_user_data (user_id, num_item) values (701, 2)",
            "insert into lps_user_rating (user_id, item_id, rating) values (701, 1, 9), (701, 2, 4)",
            "insert into lps_user_mentor (user_id, mentor_user_id, value) values (701, 702, 30), (701, 703, 70)");
        PrefUser user = PrefUser.findUser(PrefDB.getDB(), 701);
        assertTrue(user.isLoaded());
        assertEquals(2, user.getNumAllRatings(0));
        assertEquals(4.0f, user.getRating(2, 0).getValue());
        assertNull(user.getRating(3, 0));
        // Mentors come back by descending value, so 703 (70) comes before 702 (30) whatever the
        // insert order.
        Iterator mentors = user.getMentors(0);
        assertEquals(703, ((PrefIMentor) mentors.next()).getMentorUserID());
        assertEquals(702, ((PrefIMentor) mentors.next()).getMentorUserID());
        assertEquals(2, user.getNumMentors(0));

        // an unrated value (0) removes the rating; the count follows
        PrefField value = new PrefField(0);
        assertTrue(user.addRating(1, value));
        value.setValue((short) 11);
        // Two ratings, less item 1, plus item 5 leaves 2, which is the num_item checked after the
        // commit.
        assertTrue(user.addRating(5, value));
        assertTrue(user.addMentor(704, 50, 0));
        // The commit writes the changed ratings, the added mentor 704 and num_item back to their
        // three tables.
        assertTrue(user.commit());
        assertEquals(List.of("2 4", "5 11"), LmDerby.rows("select item_id, rating from lps_user_rating where user_id = 701 order by item_id"));
        assertEquals(List.of("703 70", "704 50", "702 30"), LmDerby.rows("select mentor_user_id, value from lps_user_mentor where user_id = 701 order by value desc"));
        assertEquals(List.of("2"), LmDerby.rows("select num_item from lps_user_data where user_id = 701"));
    }

    @Test
    void unknownUserIsTemporaryAndPurged() throws Exception
    {
        LmDerby.conn();
        PrefDB db = PrefDB.getDB();
        // User 799 has no rows, so findUser gives an unloaded, temporary user, and commit refuses
        // it by returning false.
        PrefUser ghost = PrefUser.findUser(db, 799);
        assertFalse(ghost.isLoaded());
        assertTrue(ghost.isTemporary());
        assertFalse(ghost.commit());
        Thread.sleep(20);
        // After the sleep, purging temporary users of any age drops the ghost, so the next lookup
        // builds a new object.
        db.getUserMgr().purgeTempUserCache(0);
        assertNotSame(ghost, PrefUser.findUser(db, 799));
    }
}
