/*
 * Tests JDBCDataSource on the shared Derby database: that init reads lps_cfg and maps logical
 * table and field names, and that its insert, update, select, row count and maximum calls agree
 * with the rows they write.
 */
package com.ibm.wcp.runtime.feedback.lm.db;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.wcp.runtime.feedback.lm.LmDerby;
import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRowSet;
import org.junit.jupiter.api.Test;

class JDBCDataSourceTest
{
    @Test
    void initReadsConfigAndMapsTables() throws Exception
    {
        LmDerby.conn();
        // The key is stored in mixed case and read back in lower case.
        LmDerby.exec("insert into lps_cfg (name, value) values ('Test.Key', 'v1')");
        JDBCDataSource ds = new JDBCDataSource("", "", 1);
        assertTrue(ds.init());
        assertEquals(3, ds.getDBType());
        assertEquals("lps_user_data", ds.getDBTableName("USER_DATA"));
        // The field comes back in double quotes, as the inserts below quote it.
        assertEquals("\"year\"", ds.getDBFieldName("year"));
        assertEquals("v1", ds.m_pConfig.getStringValue("test.key"));
    }

    @Test
    void insertUpdateAndSelectWithWhere() throws Exception
    {
        LmDerby.conn();
        // Emptying the table first makes the row count exactly the two items inserted here.
        LmDerby.exec("delete from lps_item_data");
        JDBCDataSource ds = new JDBCDataSource("", "", 1);
        ds.init();
        PrefRow row = new PrefRow();
        row.add(new PrefField(7));
        PrefField title = new PrefField();
        title.setValue("Seven");
        row.add(title);
        // The question marks take the row's fields in order, here 7 and "Seven".
        assertTrue(ds.updateFields("insert into lps_item_data (item_id, title, \"year\") values (?, ?, 1999)", row));
        row = new PrefRow();
        row.add(new PrefField(8));
        row.add(title);
        ds.updateFields("insert into lps_item_data (item_id, title) values (?, ?)", row);

        PrefField newTitle = new PrefField();
        newTitle.setValue("Seventh");
        // The condition is passed as SQL text, so only item 7 changes and item 8 keeps "Seven".
        assertTrue(ds.setField("item_data", "title", "item_id = 7", newTitle));

        PrefRowSet rs = new PrefRowSet();
        assertTrue(ds.getFields("item_data", "item_id = 7", new String[] {"item_id", "title", "year"}, -1, rs));
        assertEquals(1, rs.getSize());
        assertEquals(7, rs.getRow(0).getField(0).getIntValue());
        assertEquals("Seventh", rs.getRow(0).getField(1).getStringValue());
        assertEquals(1999, rs.getRow(0).getField(2).getIntValue());
        assertEquals(2, ds.getNumRows("item_data").intValue());
        PrefField max = new PrefField();
        assertTrue(ds.getMaxValue("item_data", "item_id", max));
        assertEquals(8, max.getIntValue());
        // A failing statement yields false instead of an exception.
        assertFalse(ds.updateFields("insert into no_such_table values (1)"));
    }
}
