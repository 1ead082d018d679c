package com.ibm.wcp.analysis.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.wcp.runtime.feedback.lm.LmDerby;

import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

/** Ratings and actions of a signed-in visitor, from the event to the recommendation engine's tables. */
class LMListenerTest {

    @Test
    void ratingsAndActionsReachTheRecommendationEngine() throws Exception {
        LmDerby.exec("insert into lps_user_data (user_id, resource_id) values (7301, 'eve')",
                "insert into lps_item_data (item_id, resource_id, resource_collection, title) values (7401, 'e1', 'Docs', 'E1')",
                "insert into lps_trx_type (type_id, type_name, adj_total, total, decay_weight, mentor_weight, proc_flags)"
                        + " values (7501, 'wcpbuy', 1, 1, 0, 1, 0)");
        LogManager manager = LogManager.getInstance();
        // The listener took its engine handle when logging started; take it again now that the
        // engine's database is set up.
        new LMListener();
        HttpSession visit = TestRequest.session("visit-lm");
        HttpServletRequest request = TestRequest.userRequest(visit, "eve", "/docs/e1.jsp");
        ResourceInfo item = new ResourceInfo("e1", "Docs");

        manager.processEvent(new RatingEvent(request, item, 4));
        // The action name is mapped to the engine's transaction type of that name.
        manager.processEvent(new ActionEvent(request, item, "wcpbuy", new Hashtable()));

        waitForRows("select item_id, rating from lps_user_rating where user_id = 7301", List.of("7401 4"));
        waitForRows("select item_id, type_id from lps_user_transaction where user_id = 7301", List.of("7401 7501"));
    }

    private static void waitForRows(String sql, List<String> rows) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!LmDerby.rows(sql).equals(rows) && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertEquals(rows, LmDerby.rows(sql));
    }
}
