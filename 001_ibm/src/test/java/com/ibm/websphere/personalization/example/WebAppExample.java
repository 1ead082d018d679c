package com.ibm.websphere.personalization.example;

import com.ibm.wcp.analysis.event.TestRequest;
import com.ibm.wcp.analysis.likeminds.ILMRecommender;
import com.ibm.wcp.analysis.likeminds.LMRecommendContent;
import com.ibm.wcp.analysis.likeminds.PznLmUser;
import com.ibm.websphere.personalization.ContentSpot;
import com.ibm.websphere.personalization.HttpServletRequestObjectWrapper;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.context.PersonalizationContext;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.util.Category;
import com.ibm.websphere.personalization.util.ClickThru;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.naming.InitialContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

/**
 * Does the web application's part, as a page would: builds the visitor's request with the
 * request wrapper, gets its PersonalizationContext, fires a content spot against the seeded
 * repository (example/pzn.xml), logs the click-thru and the category of the item the
 * visitor follows into the web mart (jdbc/feedback5), and asks for the visitor's recommendations.
 * <br>
 * Arguments: user id (default u1), content spot (default spots/home).
 */
public class WebAppExample {

	public static void main(String[] args) throws Throwable {
		String user = args.length > 0 ? args[0] : "u1";
		String spotName = args.length > 1 ? args[1] : "spots/home";
		ExampleDomain.createTables("jdbc:derby:memory:pzn;create=true");
		HttpSession visit = TestRequest.session("visit-" + System.currentTimeMillis());

		// The home page: the context of the visitor's request, and the content spot's content.
		HttpServletRequest home = TestRequest.userRequest(visit, user, "/pzn/home.jsp");
		RequestContext context = PersonalizationContext.getRequestContext(new HttpServletRequestObjectWrapper(home));
		User profile = (User) ((PersonalizationContext) context).get("pzn.user.collections/Users");
		System.out.println("user " + context.getRequestUsername() + " (" + profile.getName() + ", interest " + profile.getInterest() + ")");
		ContentSpot spot = new ContentSpot(spotName);
		spot.setContext(context);
		Object[] content = spot.getRuleContent();
		System.out.println("spot " + spotName + ": campaign " + spot.getCampaignName() + ", rule " + spot.getRuleName());
		for (int i = 0; i < content.length; i++) {
			System.out.println("  " + content[i]);
		}

		// The visitor follows the first item: its page logs the click-thru and its category.
		News news = (News) content[0];
		HttpServletRequest page = TestRequest.request(visit, "/pzn/news.jsp", "id=" + ((Resource) news).getId(), "http://localhost/pzn/home.jsp");
		ClickThru click = new ClickThru();
		click.setRequest(page);
		click.log(spot, ((Resource) news).getId(), 1);
		Category category = new Category();
		category.setRequest(page);
		category.log("News/" + news.getTopic());
		// The visit's next page completes the logged request.
		ClickThru next = new ClickThru();
		next.setRequest(TestRequest.request(visit, "/pzn/home.jsp", null, null));
		next.log("home", 1);
		DataSource mart = (DataSource) new InitialContext().lookup("jdbc/feedback5");
		try (Connection c = mart.getConnection();
				PreparedStatement s = c.prepareStatement("SELECT R.NAME, (SELECT COUNT(*) FROM FEEDBACK.HIT_PARMS P"
						+ " WHERE P.HIT_ID = F.ID AND P.FIELD_TYPE = 83) FROM FEEDBACK.HIT_FACTS F, FEEDBACK.RESOURCES R,"
						+ " FEEDBACK.SESSIONID S WHERE F.RESOURCE_ID = R.ID AND F.SESSION_ID = S.ID AND S.NAME = ?")) {
			s.setString(1, visit.getId());
			// The listener stores the request on its own thread.
			for (int wait = 0; wait < 100; wait++) {
				ResultSet rs = s.executeQuery();
				if (rs.next()) {
					System.out.println("web mart: hit " + rs.getString(1) + " with " + rs.getInt(2) + " category record, visits of News/"
							+ news.getTopic() + ": " + category.getCategoryCount("News/" + news.getTopic()));
					break;
				}
				Thread.sleep(100);
			}
		}

		// The visitor's recommendations among the news.
		Object[][] recommendations = new LMRecommendContent().getRecommendations(new PznLmUser(user), null, 5, "News",
				ILMRecommender.PREFERENCE, null);
		System.out.println("recommendations for " + user + ":");
		for (int i = 0; recommendations != null && i < recommendations.length; i++) {
			System.out.println("  " + recommendations[i][0] + " prediction " + recommendations[i][1] + ", confidence " + recommendations[i][2]);
		}
	}
}
