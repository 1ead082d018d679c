/*
 * Shows that separate SessionInfo objects for requests of one session add to the same tallies.
 * Also shows that rules recorded by RuleEvent for a resource appear in a later ActionRecord for
 * it, one token per rule.
 */
package com.ibm.wcp.analysis.event;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.wcp.runtime.feedback.sa.external.parser.WsaKeyValuePair;
import com.ibm.wcp.runtime.feedback.sa.external.parser.WsaParsedField;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

class SessionInfoTest {

    @Test
    void countsCategoriesAndActionsForTheSession() {
        HttpSession session = TestRequest.session("s2");
        SessionInfo first = new SessionInfo(new LogRequestObjectWrapper(TestRequest.request(session, "/a", null, null)));
        // The null entry is passed along with the two names; the counts below still include both
        // names.
        first.addCategories(new String[] { "Books", "Books/Java", null });
        first.addAction("buy");

        // A later request of the same session sees the counts and adds to them.
        SessionInfo later = new SessionInfo(new LogRequestObjectWrapper(TestRequest.request(session, "/b", null, null)));
        later.addCategories(new String[] { "Books" });
        later.addAction("buy");
        // Books is counted once by each request: 1 + 1 = 2.
        assertEquals(2, later.getCategoryCount("Books"));
        assertEquals(1, later.getCategoryCount("Books/Java"));
        assertEquals(0, later.getCategoryCount("Music"));
        assertEquals(2, later.getActionCount("buy"));
        // Two adds of buy still list the name once.
        assertArrayEquals(new String[] { "buy" }, later.getActionNames());
    }

    @Test
    void ruleEventMakesActionRecordsCarryTheRules() {
        HttpSession session = TestRequest.session("s3");
        ResourceInfo book = new ResourceInfo("book-17", "Products");
        // The events are not kept: building them records in the session that each rule placed
        // book-17.
        new RuleEvent(TestRequest.request(session, "/a", null, null), new RuleInfo("ShowBooks", "Spring"), new ResourceInfo[] { book });
        // This rule has no campaign, so its token below lacks wcpActionCampaign.
        new RuleEvent(TestRequest.request(session, "/a", null, null), new RuleInfo("TopSellers", null), new ResourceInfo[] { book });

        Hashtable data = new Hashtable();
        data.put("quantity", "2");
        // A new ResourceInfo with the same id and collection still finds both rules.
        ActionEvent buy = new ActionEvent(TestRequest.request(session, "/b", null, null), new ResourceInfo("book-17", "Products"), "buy", data);
        Vector tokens = new ActionRecord(buy).getTokens();

        // One action token per rule that placed the resource.
        assertEquals(2, tokens.size());
        // The pairs run action, resource id, collection, rule and campaign, then the action's
        // data.
        assertEquals("wcpAction=buy&wcpActionResId=book-17&wcpActionCollection=Products&wcpActionRule=ShowBooks"
                + "&wcpActionCampaign=Spring&quantity=2", pairs((WsaParsedField) tokens.get(0), 82));
        assertEquals("wcpAction=buy&wcpActionResId=book-17&wcpActionCollection=Products&wcpActionRule=TopSellers"
                + "&quantity=2", pairs((WsaParsedField) tokens.get(1), 82));
    }

    static String pairs(WsaParsedField token, int type) {
        // Checks the token type first, then decodes the pair bytes as UTF-8; FeedbackListenerTest
        // uses this helper too.
        assertEquals(type, token.type);
        return new String(((WsaKeyValuePair) token.value).keyValuePairString, StandardCharsets.UTF_8);
    }
}
