package com.ibm.wcp.runtime.feedback.lm.tools.mrkbasket;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.wcp.runtime.feedback.lm.LmDerby;
import com.ibm.wcp.runtime.feedback.lm.util.Utilities;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class lpsIAATest
{
    @Test
    void writesTopPairsByConfidence() throws Exception
    {
        LmDerby.conn();
        LmDerby.exec("delete from lps_user_transaction", "delete from lps_item_affinity");
        int[][] buys = {{1, 1}, {1, 2}, {1, 2}, {1, 3}, {2, 1}, {2, 2}, {3, 1}, {3, 2}, {4, 1}, {4, 4}, {5, 3}, {6, 1}, {6, 4}};
        try (PreparedStatement st = LmDerby.conn().prepareStatement("insert into lps_user_transaction (user_id, item_id, type_id) values (?, ?, 1)"))
        {
            for (int[] b : buys)
            {
                st.setInt(1, b[0]);
                st.setInt(2, b[1]);
                st.executeUpdate();
            }
        }

        lpsIAA.main(new String[] {"-verbose"});

        // item 1 is in 5 baskets: with 2 in 3 of them (shopper 1 bought 2 twice; it counts once), with 4 in 2,
        // with 3 in 1 (cut by max_items = 2)
        assertEquals(List.of("2 0.6 3 1200", "4 0.4 2 1200"),
            LmDerby.rows("select item_id_2, confidence, shared_count, cast(prediction * 1000 as integer) from lps_item_affinity where item_id_1 = 1 order by confidence desc"));
        assertEquals(List.of("1 1.0 3", "3 0.3333333333333333 1"),
            LmDerby.rows("select item_id_2, confidence, shared_count from lps_item_affinity where item_id_1 = 2 order by item_id_2"));
        // the lock row of the run is gone
        assertEquals(List.of(), LmDerby.rows("select name from lps_cfg where value = 'PrefAppLock'"));
    }

    @Test
    void orderByItemKeepsTheLowestItemsFirst()
    {
        // order_by = item: the pairs of an item are sorted by ascending item id before max_items cuts them
        List<Object> accums = new ArrayList<>(List.of(new ItemAccum(7, 1, 0.1), new ItemAccum(3, 2, 0.2), new ItemAccum(5, 3, 0.3)));
        Utilities.sort(accums, new itemAccumCompareItemAsc());
        assertEquals(List.of(3, 5, 7), accums.stream().map(a -> ((ItemAccum) a).getItemID()).toList());
    }
}
