package com.ibm.wcp.runtime.feedback.lm.tools;

import static org.junit.jupiter.api.Assertions.*;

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
        UtilityServlet servlet = new UtilityServlet();
        servlet.g_prop.setProperty("rebuildmentors", "");
        Thread service = new Thread(servlet::LMMain);
        service.start();
        List<String> pri = List.of();
        for (int i = 0; i < 300 && !pri.equals(List.of("0")); i++)
        {
            Thread.sleep(100);
            pri = LmDerby.rows("select sift_pri from lps_user_data where user_id = 1001");
        }
        servlet.stop();
        service.join(30000);
        assertFalse(service.isAlive());
        assertEquals(List.of("0"), pri);
        // similarity 100 (same ratings), 96 (mean difference 0.5) and 46 (6.5), each times the
        // square root of the coverage; 1002 and 1003 rated 5 items, 1004 rated 4
        assertEquals(List.of("1002", "1004", "1003"),
            LmDerby.rows("select mentor_user_id from lps_user_mentor where user_id = 1001 order by value desc"));
        assertEquals(List.of("1001", "1002", "1003", "1004"),
            LmDerby.rows("select user_id from lps_mentor_pool where user_id >= 1001 order by user_id"));
    }
}
