/*
 * Runs the Buildstats and Buildvisit tools in process through their main runners. It then checks
 * the per-item and per-user aggregates and the visit list they write to the Derby tables.
 */
package com.ibm.wcp.runtime.feedback.lm.tools;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.wcp.runtime.feedback.lm.LmDerby;
import java.util.List;
import org.junit.jupiter.api.Test;

class BuildToolsTest
{
    @Test
    void buildstatsSumsRatingsPerItemAndUser() throws Exception
    {
        LmDerby.exec("insert into lps_item_data (item_id) values (1601), (1602)",
            "insert into lps_user_data (user_id) values (1601), (1602)",
            "insert into lps_user_rating (user_id, item_id, rating) values (1601, 1601, 3), (1602, 1601, 4), (1602, 1602, 5)");
        // Item 1601 has ratings 3 and 4: count 2, total 7, squares 9 + 16 = 25. Item 1602 has one
        // rating 5: total 5, square 25. User 1601 rated one item and user 1602 rated two.
        new Buildstats().main.run(new String[] {""});
        assertEquals(List.of("1601 2 7 25", "1602 1 5 25"),
            LmDerby.rows("select item_id, num_rtg, total_rtg, total_square_rtg from lps_item_data where item_id in (1601, 1602) order by item_id"));
        assertEquals(List.of("1601 1", "1602 2"), LmDerby.rows("select user_id, num_item from lps_user_data where user_id in (1601, 1602) order by user_id"));
    }

    @Test
    void buildvisitListsItemsByRatability() throws Exception
    {
        LmDerby.exec("insert into lps_item_data (item_id, ratability) values (1701, 999), (1702, 1000)");
        // Visits are numbered from 1 by descending ratability, so 1702 (1000) gets 1 and 1701
        // (999) gets 2. The list has as many rows as lps_item_data.
        new Buildvisit().main.run(new String[] {"-verbose"});
        assertEquals(List.of("1 1702", "2 1701"), LmDerby.rows("select visit_id, item_id from lps_visit_list where visit_id <= 2 order by visit_id"));
        assertEquals(LmDerby.rows("select count(*) from lps_item_data"), LmDerby.rows("select count(*) from lps_visit_list"));
    }
}
