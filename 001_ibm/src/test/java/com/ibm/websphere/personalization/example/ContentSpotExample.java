package com.ibm.websphere.personalization.example;

import com.ibm.websphere.personalization.ContentSpot;
import com.ibm.websphere.personalization.PznRequestObjectImplementor;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.context.PersonalizationContext;

/**
 * Does the host's part for a content spot: fills the example's Derby tables, builds the request
 * of a user, gets its PersonalizationContext and fires the content spot against the seeded
 * repository (config/repository/pzn.xml).
 * <br>
 * Arguments: user id (default u1), content spot (default spots/home).
 */
public class ContentSpotExample {

	public static void main(String[] args) throws Throwable {
		String user = args.length > 0 ? args[0] : "u1";
		String spotName = args.length > 1 ? args[1] : "spots/home";
		ExampleDomain.createTables("jdbc:derby:memory:pzn;create=true");

		PznRequestObjectImplementor request = new PznRequestObjectImplementor();
		request.setRequestAttribute("pzn.userName", user);
		RequestContext context = PersonalizationContext.getRequestContext(request);
		User profile = (User) ((PersonalizationContext) context).get("pzn.user.collections/Users");
		System.out.println("user " + context.getRequestUsername() + " (" + profile.getName() + ", interest " + profile.getInterest() + ")");

		ContentSpot spot = new ContentSpot(spotName);
		spot.setContext(context);
		Object[] content = spot.getRuleContent();
		System.out.println("spot " + spotName + ": campaign " + spot.getCampaignName() + ", rule " + spot.getRuleName());
		for (int i = 0; i < content.length; i++) {
			System.out.println("  " + content[i]);
		}
	}
}
