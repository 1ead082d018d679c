/*
 * Tests sending email end to end against a GreenMail SMTP server and a small HTTP server that
 * supplies the mail body. startWebServerAndBindSession must run first. It creates the example
 * tables, serves /news/mail.jsp, stores the web server's port in PersConfig and binds a mail
 * Session for the SMTP port under the configured JNDI name. One mail server lives for the whole
 * class, so the mailboxes are emptied before each test to keep message counts per test.
 */
package com.ibm.websphere.personalization.rules.email;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.PznRequestObjectImplementor;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.RuleMitigator;
import com.ibm.websphere.personalization.context.PersonalizationContext;
import com.ibm.websphere.personalization.example.ExampleDomain;
import com.sun.net.httpserver.HttpServer;

import jakarta.mail.internet.MimeMessage;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

import javax.mail.Session;
import javax.naming.InitialContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

class EmailTest {

	@RegisterExtension
	static GreenMailExtension smtp = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort()).withPerMethodLifecycle(false);

	private static HttpServer web;

	/** Serves the mailed page on this machine; it names the user it is made for. */
	@BeforeAll
	static void startWebServerAndBindSession() throws Exception {
		ExampleDomain.createTables("jdbc:derby:memory:pzn;create=true");
		// Port 0 asks the system for a free port, which is read back below and stored as the
		// content server port.
		web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/news/mail.jsp", exchange -> {
			// Echoes the query string, so a mail body shows which parameters the sender put on the
			// body URL.
			byte[] page = ("<p>News for " + exchange.getRequestURI().getQuery() + "</p>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		web.start();
		PersConfig.setString("email.contentServer.port", Integer.toString(web.getAddress().getPort()));
		Properties props = new Properties();
		props.setProperty("mail.smtp.host", "127.0.0.1");
		props.setProperty("mail.smtp.port", Integer.toString(smtp.getSmtp().getPort()));
		// rebind replaces any session already bound under that name.
		new InitialContext().rebind(PersConfig.getString("email.session.jndiName"), Session.getInstance(props));
	}

	@AfterAll
	static void stopWebServer() {
		web.stop(0);
	}

	@BeforeEach
	void emptyMailboxes() throws Exception {
		smtp.purgeEmailFromAllMailboxes();
	}

	@Test
	void emailRuleMailsTheBodyPageToItsRecipients() throws Exception {
		PznRequestObjectImplementor roi = new PznRequestObjectImplementor();
		roi.setRequestAttribute("pzn.userName", "u1");
		RequestContext ctx = PersonalizationContext.getRequestContext(roi);
		// Firing the email rule returns null; all that it does here is send mail.
		assertNull(RuleMitigator.getInstance(ctx).fire(ctx, Map.of("ibmpzn:scopeId", ""), "rules/welcome"));

		MimeMessage[] received = smtp.getReceivedMessages();
		// Three messages for a single mail, because GreenMail keeps one copy for each recipient:
		// the To, the Cc and the Bcc addresses.
		assertEquals(3, received.length);
		MimeMessage mail = received[0];
		assertEquals("Your news", mail.getSubject());
		assertEquals("news@example.com", mail.getFrom()[0].toString());
		assertEquals("u1@example.com", mail.getHeader("To", ","));
		assertEquals("editor@cc.example.com", mail.getHeader("Cc", ","));
		// The Bcc address never appears in a header, so its delivery is checked through the
		// mailbox user that GreenMail created for it.
		assertNull(mail.getHeader("Bcc"));
		assertNotNull(smtp.getUserManager().getUserByEmail("archive@bcc.example.com"));
		// The body is the page fetched from the local server, and its query names the recipient as
		// pzn.emailRecipient=u1.
		assertEquals("<p>News for pzn.emailRecipient=u1</p>", GreenMailUtil.getBody(mail).trim());
	}

	@Test
	void invalidRecipientsAreReportedAndTheOthersGetTheMail() throws Exception {
		EmailRequest request = new EmailRequest("api", "u2");
		// The doubled @ makes the second address invalid; send reports it and still delivers to
		// the first.
		request.setRecipients(new String[] { "ann@example.org", "bob@@example.org" });
		request.setFrom("news@example.com");
		request.setSubject("Hello");
		request.setBodyURL("news/mail.jsp");
		request.send();
		assertArrayEquals(new String[] { "bob@@example.org" }, request.getInvalidRecipients());
		// One message only, for the single valid recipient.
		assertEquals(1, smtp.getReceivedMessages().length);
		assertEquals("ann@example.org", smtp.getReceivedMessages()[0].getHeader("To", ","));
	}
}
