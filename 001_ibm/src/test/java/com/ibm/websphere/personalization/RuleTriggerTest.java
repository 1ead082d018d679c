/*
 * Runs the rule triggers ContentSpot, ClassifierTrigger and ActionTrigger against the example
 * tables in an in-memory Derby database. The user is supplied as the request attribute
 * pzn.userName. Each trigger gets a fresh request object, and results are compared by their string
 * form. The expected values follow from the rows ExampleDomain.createTables inserts.
 */
package com.ibm.websphere.personalization;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.wcp.runtime.feedback.lm.LmDerby;
import com.ibm.websphere.personalization.example.ExampleDomain;
import com.ibm.websphere.personalization.example.User;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RuleTriggerTest {

	@BeforeAll
	static void createTables() throws Exception {
		// createTables does nothing when USERS already exists, so the shared database is filled
		// once.
		ExampleDomain.createTables("jdbc:derby:memory:pzn;create=true");
	}

	/**
	 * Sets the user name as a request attribute, the source the context prefers over session,
	 * remote user and cookie.
	 */
	private static <T extends RuleTrigger> T trigger(T trigger, String user) {
		PznRequestObjectImplementor roi = new PznRequestObjectImplementor();
		roi.setRequestAttribute("pzn.userName", user);
		trigger.setRequest(roi);
		return trigger;
	}

	/**
	 * Turns results into a list of their String.valueOf forms, so the checks rely on each
	 * resource's toString.
	 */
	private static List titles(Object[] content) {
		return Arrays.asList(Arrays.stream(content).map(String::valueOf).toArray());
	}

	@Test
	void contentSpotOfAnActiveCampaignGivesWhatItsSelectRuleChoosesForTheUser() throws Throwable {
		ContentSpot spot = trigger(new ContentSpot("spots/home"), "u1");
		// In the example rows u1 has the interest music, and both expected titles are the music
		// news.
		assertEquals(List.of("Festival line-up", "New album out"), titles(spot.getRuleContent()));
		assertEquals("/campaigns/Spring", spot.getCampaignName());
		assertEquals("rules/springNews", spot.getRuleName());
		assertEquals("New album out", String.valueOf(spot.getRuleContent(1)));
	}

	@Test
	void spotWithoutMappingGivesNoContent() throws Throwable {
		ContentSpot spot = trigger(new ContentSpot("spots/none"), "u1");
		assertEquals(0, spot.getRuleContent().length);
		assertNull(spot.getRuleName());
		// With no content, index 0 is out of range, and the array exception surfaces unchanged.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> spot.getRuleContent(0));
	}

	@Test
	void bindingRunsTheActionOfTheProfileThatHolds() throws Throwable {
		assertEquals(List.of("Festival line-up", "New album out"), titles(trigger(new ContentSpot("spots/visitor"), "u3").getRuleContent()));
		// The same spot gives u3 and u1 different results.
		assertEquals(List.of("Snow in the hills"), titles(trigger(new ContentSpot("spots/visitor"), "u1").getRuleContent()));
	}

	@Test
	void classifierGivesTheClassOfTheUser() throws Throwable {
		ClassifierTrigger frequent = trigger(new ClassifierTrigger(), "u2");
		frequent.setDisplayName("spots/class");
		// u2 and u1 are put in different classes; their VISITS values are 30 and 20 in the example
		// rows.
		assertArrayEquals(new String[] { "Frequent" }, frequent.getRuleResults());
		ClassifierTrigger newcomer = trigger(new ClassifierTrigger(), "u1");
		newcomer.setDisplayName("spots/class");
		assertArrayEquals(new String[] { "Newcomer" }, newcomer.getRuleResults());
	}

	@Test
	void ruleExitSampleRunsTheRuleForUser000010InsteadOf000330() throws Throwable {
		// The rule exit is a static configuration entry, so it is reset in finally to keep other
		// tests unaffected.
		PersConfig.setString(PersConfig.DEFAULT_RULE_EXIT_KEY, RuleExitSample.class.getName());
		try {
			// Requesting as 000330 yields the sports news, which is the interest of 000010 in the
			// example rows.
			ContentSpot spot = trigger(new ContentSpot("spots/home"), "000330");
			assertEquals(List.of("Marathon record", "Cup final tonight"), titles(spot.getRuleContent()));
		} finally {
			PersConfig.setString(PersConfig.DEFAULT_RULE_EXIT_KEY, "");
		}
	}

	@Test
	void customActionRuns() throws Throwable {
		assertEquals(List.of("Hello"), titles(trigger(new ContentSpot("spots/hello"), "u1").getRuleContent()));
	}

	@Test
	void updateRuleCountsTheVisitOnTheUsersProfile() throws Throwable {
		ActionTrigger visit = trigger(new ActionTrigger(), "000010");
		visit.setDisplayName("spots/visit");
		// Each getRuleResults call runs the update rule once. So before is read after one visit,
		// and the second call must add one more.
		int before = ((User) visit.getRuleResults()[0]).getVisits();
		assertEquals(before + 1, ((User) visit.getRuleResults()[0]).getVisits());
	}

	@Test
	void recommendationRuleGivesTheUsersRecommendedResourcesOfTheCollectionBestFirst() throws Throwable {
		// u1 (7601) has mentor u1mentor (7602) with value 50, who rated n3 with 4 and n5 with 9.
		// The expected order therefore puts n5 first, then n3.
		LmDerby.exec("insert into lps_user_data (user_id, resource_id) values (7601, 'u1'), (7602, 'u1mentor')",
				"insert into lps_item_data (item_id, resource_id, resource_collection) values (7701, 'n3', 'News'), (7702, 'n5', 'News')",
				"insert into lps_user_rating (user_id, item_id, rating) values (7602, 7701, 4), (7602, 7702, 9)",
				"insert into lps_user_mentor (user_id, mentor_user_id, value) values (7601, 7602, 50)");
		ContentSpot spot = trigger(new ContentSpot("spots/recs"), "u1");
		assertEquals(List.of("Snow in the hills", "Marathon record"), titles(spot.getRuleContent()));
	}
}
