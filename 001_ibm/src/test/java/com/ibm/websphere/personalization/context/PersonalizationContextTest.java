/*
 * Checks the PersonalizationContext built from a PznRequestObjectImplementor. The tests cover
 * which source supplies the user name, when an email recipient parameter replaces it, how rule
 * keys are answered, and what a clone keeps. Each test builds its own request and asks for a new
 * context after every change.
 */
package com.ibm.websphere.personalization.context;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.websphere.personalization.PznRequestObjectImplementor;
import com.ibm.websphere.personalization.RequestContext;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;

class PersonalizationContextTest {

	private static String user(PznRequestObjectImplementor roi) {
		return PersonalizationContext.getRequestContext(roi).getRequestUsername();
	}

	@Test
	void userIdIsTakenInTheCodesOrder() {
		PznRequestObjectImplementor roi = new PznRequestObjectImplementor();
		assertNull(user(roi));
		roi.addCookie(new Cookie("pzn.userName", "fromCookie"));
		assertEquals("fromCookie", user(roi));
		roi.setRemoteUser("remote");
		assertEquals("remote", user(roi));
		roi.setSessionAttribute("pzn.userName", "fromSession");
		assertEquals("fromSession", user(roi));
		roi.setRequestAttribute("pzn.userName", "fromRequest");
		assertEquals("fromRequest", user(roi));
	}

	@Test
	void emailRecipientCountsOnlyForRequestsFromThisMachine() {
		PznRequestObjectImplementor roi = new PznRequestObjectImplementor();
		roi.setRequestAttribute("pzn.userName", "u1");
		roi.setRequestParameter("pzn.emailRecipient", "mailed");
		assertEquals("u1", user(roi));
		roi.setServerName("127.0.0.1");
		assertEquals("u1", user(roi));
		roi.setRemoteHost("127.0.0.1");
		assertEquals("mailed", user(roi));
	}

	@Test
	void getAnswersTheRuleKeys() {
		PznRequestObjectImplementor roi = new PznRequestObjectImplementor();
		roi.setSessionAttribute("x", "sessionValue");
		PersonalizationContext ctx = (PersonalizationContext) PersonalizationContext.getRequestContext(roi);
		// pzn.requestDate returns the very date object of the context, and the pzn.ss. prefix
		// reads the session attribute named after it.
		assertSame(ctx.getRequestDate(), ctx.get("pzn.requestDate"));
		assertEquals("sessionValue", ctx.get("pzn.ss.x"));
		assertNull(ctx.get("pzn.unknown"));
	}

	@Test
	void cloneKeepsUserAndDateButNoRequest() {
		PznRequestObjectImplementor roi = new PznRequestObjectImplementor();
		roi.setRequestAttribute("pzn.userName", "u1");
		roi.setSessionAttribute("x", "v");
		RequestContext ctx = PersonalizationContext.getRequestContext(roi);
		// The clone keeps the user and date. A session attribute comes back null, because the
		// request is not carried over.
		RequestContext copy = (RequestContext) ((PersonalizationContext) ctx).clone();
		assertEquals("u1", copy.getRequestUsername());
		assertEquals(ctx.getRequestDate(), copy.getRequestDate());
		assertNull(copy.getSessionAttribute("x"));
	}
}
