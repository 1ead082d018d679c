/*
 * Drives UtilityServlet's service loop, LMMain, on its own thread against the Derby test tables. A
 * user whose sift_pri is nonzero is sifted: its mentors are written ranked by similarity and its
 * priority is reset to 0. Logging a rating through LmLogApi is one way that priority gets set.
 * siftPass starts the loop, polls the database until the reset shows, then stops the loop and
 * joins the thread.
 */
package com.ibm.wcp.runtime.feedback.lm.tools;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.wcp.analysis.likeminds.LmLogApi;
import com.ibm.wcp.analysis.likeminds.PznLmItem;
import com.ibm.wcp.analysis.likeminds.PznLmUser;
import com.ibm.wcp.runtime.feedback.lm.LmDerby;
import java.util.List;
import org.junit.jupiter.api.Test;

class UtilityServletTest
{
    @Test
    void sifterPassWritesMentorsAndResetsPriority() throws Exception
    {
        LmDerby.exec("insert into lps_item_data (item_id) values (1001), (1002), (1003), (1004), (1005), (1006)",
            "insert into lps_user_data (user_id, sift_pri) values (1001, 1), (1002, 0), (1003, 0), (1004, 0)",
            "insert into lps_user_rating (user_id, item_id, rating) values "
                + "(1001, 1001, 10), (1001, 1002, 8), (1001, 1003, 2), (1001, 1004, 5), "
                + "(1002, 1001, 10), (1002, 1002, 8), (1002, 1003, 2), (1002, 1004, 5), (1002, 1005, 12), "
                + "(1003, 1001, 4), (1003, 1002, 2), (1003, 1003, 10), (1003, 1004, 11), (1003, 1006, 1), "
                + "(1004, 1001, 9), (1004, 1002, 8), (1004, 1003, 3), (1004, 1004, 5)");
        // Only 1001 starts with priority 1, so it is the user whose mentors the pass computes.
        assertEquals(List.of("0"), siftPass(1001));
        // similarity 100 (same ratings), 96 (mean difference 0.5) and 46 (6.5), each times the
        // square root of the coverage; 1002 and 1003 rated 5 items, 1004 rated 4
        assertEquals(List.of("1002", "1004", "1003"),
            LmDerby.rows("select mentor_user_id from lps_user_mentor where user_id = 1001 order by value desc"));
        // Because siftPass sets rebuildmentors, all four rating users end up in the mentor pool.
        assertEquals(List.of("1001", "1002", "1003", "1004"),
            LmDerby.rows("select user_id from lps_mentor_pool where user_id >= 1001 and user_id <= 1004 order by user_id"));
    }

    @Test
    void loggedRatingMarksTheUserForTheSifter() throws Exception
    {
        LmDerby.exec("insert into lps_item_data (item_id, resource_id, resource_collection) values "
                + "(1011, 'i1', 'Sift'), (1012, 'i2', 'Sift'), (1013, 'i3', 'Sift'), (1014, 'i4', 'Sift')",
            "insert into lps_user_data (user_id, resource_id) values (1011, 'sam'), (1012, 'sue'), (1013, 'sid')",
            "insert into lps_user_rating (user_id, item_id, rating) values (1011, 1011, 10), (1011, 1012, 8), "
                + "(1012, 1011, 10), (1012, 1012, 8), (1012, 1013, 2), (1012, 1014, 5), "
                + "(1013, 1011, 2), (1013, 1012, 12), (1013, 1013, 11), (1013, 1014, 1)");
        // The user and item are named by resource id, sam and i3 in collection Sift. The logged
        // rating raises sam's (1011) sift_pri to 1.
        new LmLogApi().logRating(new PznLmUser("sam"), new PznLmItem("i3", "Sift"), 2, null);
        assertEquals(List.of("1"), LmDerby.rows("select sift_pri from lps_user_data where user_id = 1011"));

        assertEquals(List.of("0"), siftPass(1011));
        // 1012 gave sam's items the same ratings, 10, 8 and 2, while 1013 rated them 2, 12 and 11,
        // so 1012 ranks first.
        assertEquals(List.of("1012", "1013"),
            LmDerby.rows("select mentor_user_id from lps_user_mentor where user_id = 1011 order by value desc"));
    }

    @Test
    void destroyBeforeTheServiceWaitsStillEndsIt() throws Exception
    {
        // destroy runs before the service thread even starts. The loop must still notice it and
        // return, or the 30-second join ends with the thread alive.
        UtilityServlet servlet = new UtilityServlet();
        servlet.destroy();
        Thread service = new Thread(servlet::LMMain);
        service.start();
        service.join(30000);
        assertFalse(service.isAlive());
    }

    /** Runs the service, with the mentor pool rebuilt, until the user's priority is reset; the priority. */
    static List<String> siftPass(int lUserID) throws Exception
    {
        UtilityServlet servlet = new UtilityServlet();
        // Setting rebuildmentors makes the service rebuild the mentor pool, which the first test
        // checks.
        servlet.g_prop.setProperty("rebuildmentors", "");
        Thread service = new Thread(servlet::LMMain);
        service.start();
        List<String> pri = List.of();
        // Polls every 100 ms, up to 300 times or about 30 seconds, until sift_pri reads 0. The
        // last value read is returned, so a timeout shows as a failed equality in the caller.
        for (int i = 0; i < 300 && !pri.equals(List.of("0")); i++)
        {
            Thread.sleep(100);
            pri = LmDerby.rows("select sift_pri from lps_user_data where user_id = ?", lUserID);
        }
        // stop ends the loop. The join then proves the thread exited rather than running on into
        // later tests.
        servlet.stop();
        service.join(30000);
        assertFalse(service.isAlive());
        return pri;
    }
}
