package com.ibm.wcp.runtime.feedback.lm.share;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.wcp.runtime.feedback.lm.LmDerby;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.util.IntList;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PredictionsTest
{
    static PrefDB db;

    @BeforeAll
    static void data() throws Exception
    {
        LmDerby.exec("insert into lps_user_data (user_id) values (901), (902), (903)",
            "insert into lps_user_rating (user_id, item_id, rating) values (901, 1, 10), (901, 2, 4), (901, 3, 7), "
                + "(902, 1, 10), (902, 2, 7), (902, 4, 12), (903, 1, 9)",
            "insert into lps_item_data (item_id) values (905)",
            "insert into lps_user_mentor (user_id, mentor_user_id, value) values (903, 901, 80), (903, 902, 40)");
        db = PrefDB.getDB();
    }

    static List<String> items(PrefPredictionList list)
    {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getSize(); i++)
            out.add(list.get(i).getItemID() + ":" + list.get(i).getlValue() + ":" + list.get(i).getConfidence());
        return out;
    }

    @Test
    void similarityFromCommonRatings()
    {
        // items 1 and 2 in common, differences 0 and 3: 100 * (1 - 1.5 / 12)
        assertEquals(88, PrefUser.findUser(db, 901).getSimilarity(PrefUser.findUser(db, 902)));
        assertEquals(0, PrefUser.findUser(db, 903).getSimilarity(PrefUser.findUser(db, 799)));
    }

    @Test
    void predictionsFromMentorsRatings()
    {
        PrefUser user = PrefUser.findUser(db, 903);
        assertTrue(user.isPredictable());
        Properties prop = new Properties();
        prop.setProperty("order", "prediction");
        // item 2: (80 * 4 + 40 * 7) / 120 = 5 from both mentors; 3 and 4 from one each; item 1 is
        // rated by the user and item 905 by no mentor, so neither is predicted
        assertEquals(List.of("2:5:100", "3:7:50", "4:12:50"), items(user.queryRaterPredictions(prop, new ArrayList(), new IntList())));
        // best bets: the top half (1 of 3); the threshold (6) stretch starts after the entry at
        // the cutoff, and the one after it (5) is below
        PrefPredictionListIterator it = user.getBestBets();
        assertEquals(4, ((PrefPrediction) it.next()).getItemID());
        assertFalse(it.hasNext());
    }

    @Test
    void worstBetsStopAtTheThreshold() throws Exception
    {
        LmDerby.exec("insert into lps_user_data (user_id) values (911), (913)",
            "insert into lps_user_rating (user_id, item_id, rating) values (913, 911, 9), (911, 911, 9), "
                + "(911, 912, 3), (911, 913, 4), (911, 914, 5), (911, 915, 9), (911, 916, 11)",
            "insert into lps_user_mentor (user_id, mentor_user_id, value) values (913, 911, 80)");
        // worst first 3, 4, 5, 9, 11: half of them (2), and the stretch after the cutoff goes over
        // entries at or below the threshold (5) only, so not over 9 and 11
        PrefPredictionListIterator it = PrefUser.findUser(db, 913).getWorstBets();
        assertEquals(912, ((PrefPrediction) it.next()).getItemID());
        assertEquals(913, ((PrefPrediction) it.next()).getItemID());
        assertFalse(it.hasNext());
    }

    @Test
    void raterWithoutMentorsGetsDefaultPredictions()
    {
        PrefUser user = PrefUser.findUser(db, 902);
        assertFalse(user.isPredictable());
        Properties prop = new Properties();
        prop.setProperty("order", "item");
        List<String> list = items(user.queryRaterPredictions(prop, new ArrayList(), new IntList()));
        assertTrue(list.containsAll(List.of("1:10:0", "4:12:0")), list.toString());
    }
}
