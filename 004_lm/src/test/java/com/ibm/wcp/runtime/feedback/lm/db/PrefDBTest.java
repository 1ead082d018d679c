/*
 * Checks that getLPSItemID maps a resource id to its stored item id, returns null for an unknown
 * id unless asked to create one, and reuses the created item afterwards.
 */
package com.ibm.wcp.runtime.feedback.lm.db;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.wcp.runtime.feedback.lm.LmDerby;
import java.util.List;
import org.junit.jupiter.api.Test;

class PrefDBTest
{
    @Test
    void customProductIdsMapToItems() throws Exception
    {
        LmDerby.exec("insert into lps_item_data (item_id, resource_id) values (1500, 'sku-1')");
        PrefDB db = PrefDB.getDB();
        assertEquals(1500, db.getLPSItemID("sku-1", '-', false).intValue());
        assertNull(db.getLPSItemID("sku-2", '-', false));
        // The created item takes the highest stored id and is saved with its resource id.
        int created = db.getLPSItemID("sku-2", '-', true).intValue();
        assertEquals(db.getMaxStoredItemID(), created);
        assertEquals(List.of("sku-2"), LmDerby.rows("select resource_id from lps_item_data where item_id = ?", created));
        assertEquals(created, db.getLPSItemID("sku-2", '-', true).intValue());
    }
}
