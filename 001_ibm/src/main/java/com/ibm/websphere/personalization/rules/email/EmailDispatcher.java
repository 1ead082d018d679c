package com.ibm.websphere.personalization.rules.email;

import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.util.EJSUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 *
 * Sends HTML or text only email to a list of recipients, with the body
 * read from a URL.
 * 
 */
public class EmailDispatcher {

    private static final Logger log = LogFactory.getLog(EmailDispatcher.class);
    public static int emailPortDefault = 80;
    public static int emailPort;
    public static String jndiName;

    static {
        // Assign the default first, so a failed parse below leaves the port at 80.
        emailPort = emailPortDefault;
        try {
            // A non-numeric setting throws NumberFormatException, a RuntimeException, which is
            // logged while the default is kept.
            emailPort = Integer.parseInt(PersConfig.getString("email.contentServer.port", Integer.toString(emailPortDefault)));
        } catch (RuntimeException e) {
            log.debug("<init>", "error setting email content server port", e);
        }

        String sessionName = PersConfig.getString("email.session.jndiName");
        if (sessionName != null) {
            setSessionResource(sessionName);
        } else {
            if (log.isDebugEnabled()) {
                log.debug("<init>", "The mail session has not been specified in your PersonalizationService.properties file.  Please specify a jndi name for a mail session and restart.");
            }
        }
    }

    /**
     * There is no initializer here on purpose: the static block above may already have set this
     * through setSessionResource. An "= null" here would run afterwards and discard that session.
     */
    private static Session sessionResource;
    private Session session;

    /**
     *
     * The EmailDispatcher will connect to the email server to send email.
     *
     * @throws PersonalizationException if no mail session is available
     */
    public EmailDispatcher() throws PersonalizationException {

        if (log.isEntryExitEnabled()) {
            log.entering(EmailDispatcher.class.getName(), "EmailDispatcher");
        }

        // Fail right away if no mail session is available, rather than after the
        // request has been generated and formatted.
        if (this.session == null && sessionResource == null) {
            throw new PersonalizationException(1, "The mail host is either down, or it has not been properly setup.");
        }
        this.session = connect();
        if (log.isEntryExitEnabled()) {
            log.exiting(EmailDispatcher.class.getName(), "EmailDispatcher");
        }
    }

    /**
     * 
     * Looks up the mail session with the given JNDI name, checks that it can
     * connect over SMTP and, if so, keeps it as the session resource.
     * 
     * Returns the current session resource <code>Session</code>
     **/
    public static Session setSessionResource(String sessionResourceName) {
        String methodName = "setSessionResource";
        if (log.isEntryExitEnabled()) {
            log.entering(EmailDispatcher.class.getName(), methodName, new Object[]{sessionResourceName});
        }
        // locate the mail session
        InitialContext initialContext = com.ibm.websphere.personalization.util.EJSUtil.getInitialContext();
        try {
            Session mailSession = null;
            Object lookup = initialContext.lookup(sessionResourceName);

            // Only a bound javax.mail Session is accepted. Any other bound object is logged as not
            // found.
            if (lookup != null && lookup instanceof Session) {
                mailSession = (Session) lookup;
                Transport tran;
                try {
                    tran = mailSession.getTransport("smtp");
                    if (tran != null) {
                        // Open and close a trial SMTP connection before keeping the session. Any
                        // failure leaves sessionResource as it was.
                        tran.connect();
                        tran.close();
                        sessionResource = mailSession;
                    } else {
                        log.debug(methodName, "Unable to get SMTP transport. You will be unable to send personalized e-mail.");
                    }
                } catch (Exception e) {
                    log.debug(methodName, "Unable to connect to JavaMail session. The Mail host is either down, or it has not been properly setup. You will be unable to send personalized e-mail.");
                }
            } else {
                if (log.isDebugEnabled()) {
                    log.debug(methodName, "could not find mail session", new Object[]{sessionResourceName});
                }
            }

        } catch (NamingException e1) {
            log.debug(methodName, "Mail session could not be found.  You will be unable to send personalized e-mail.");
        }
        if (log.isEntryExitEnabled()) {
            log.exiting(EmailDispatcher.class.getName(), methodName, sessionResource);
        }
        // This may be a session stored by an earlier call, or null, even when this lookup failed.
        return sessionResource;
    }

    private Session connect() {
        if (log.isEntryExitEnabled()) {
            log.entering(EmailDispatcher.class.getName(), "connect");
        }

        // create a new session
        if (this.session == null) {
            Session mailSession = null;
            if (sessionResource != null) {
                // Use the mail session looked up from the naming context
                mailSession = sessionResource;
            } else {
                // When no session has been looked up, this falls back to a session built from the
                // JVM system properties.
                java.util.Properties props = System.getProperties();
                mailSession = Session.getDefaultInstance(props, null);
            }
            this.session = mailSession;
        }
        if (log.isEntryExitEnabled()) {
            log.exiting(EmailDispatcher.class.getName(), "connect", this.session);
        }
        return this.session;
    }

    private URLConnection getBody(String offlineURL, String USER) throws MalformedURLException, IOException {
        if (log.isEntryExitEnabled()) {
            log.entering(EmailDispatcher.class.getName(), "getBody", new Object[]{offlineURL, USER});
        }

        URL local = null;
        try {
            local = new URL(offlineURL);
        } catch (MalformedURLException e) {
            // try again, in case the email document begins with a "/" or "\" (but not yet primed with http: ...
            if (!offlineURL.startsWith("/") && !offlineURL.startsWith("\\")) {
                offlineURL = "/" + offlineURL;
            }
            local = new URL("http", "127.0.0.1", emailPort, offlineURL);
        }

        if (log.isDebugEnabled()) {
            log.exiting("getBody", "url.toExternalForm", local.toExternalForm());
        }

        URLConnection conn = getBody(local, USER);
        if (log.isEntryExitEnabled()) {
            log.exiting(EmailDispatcher.class.getName(), "getBody", conn);
        }
        return conn;
    }

    private URLConnection getBody(URL query, String USER) throws MalformedURLException, IOException {
        if (log.isEntryExitEnabled()) {
            log.entering(EmailDispatcher.class.getName(), "getBody", new Object[]{query, USER});
        }

        String queryString = "?";
        if (query.toString().indexOf(queryString) > 0) {
            queryString = "&";
        }
        // String.valueOf turns a null user id into the text "null", so that text is what the
        // request sends.
        URL local = new URL(query.toExternalForm() + queryString + "pzn.emailRecipient" + "=" + URLEncoder.encode(String.valueOf(USER), "UTF-8"));
        URLConnection conn = local.openConnection();
        if (log.isEntryExitEnabled()) {
            log.exiting(EmailDispatcher.class.getName(), "getBody", conn);
        }
        return conn;
    }

    /**
     * 
     * Reads the text based body of the email message from the given connection.
     */
    public String readBody(URLConnection conn) throws IOException, EmailException {
        if (log.isEntryExitEnabled()) {
            log.entering(EmailDispatcher.class.getName(), "readBody", new Object[]{conn});
        }

        String body = "";
        String type = conn.getContentType();

        // only TEXT based content (e.g. HTML) is allowed
        if (type != null && type.toUpperCase().startsWith("TEXT")) {
            //  read the body
            BufferedReader in = null;
            try {
                in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            } catch (IOException io) {
                log.debug("readBody", "either a file is not found, or the file belongs to a secured application");
                log.throwing(EmailDispatcher.class.getName(), "readBody", io);
                throw io;
            }

            try {
                String inputLine = "";
                while ((inputLine = in.readLine()) != null) {
                    // Every line gets "\n" appended, so line endings become "\n" and the body always
                    // ends with one.
                    body += inputLine + "\n";
                }
            } finally {
                in.close();
            }
            if (log.isEntryExitEnabled()) {
                log.exiting(EmailDispatcher.class.getName(), "readBody", body);
            }
            return body;
        }
        throw new EmailException("The email body must be text based. " + type + " is not supported.");
    }

    /**
     *
     * Send an email request using the session of this dispatcher.
     * The cc and bcc addresses are optional.
     *
     * @param emailRequest  The request object of type EmailRequest.
     */
    public void send(EmailRequest emailRequest) throws PersonalizationException, MessagingException, MalformedURLException, IOException {
        // A missing request fails here with PersonalizationException instead of failing later
        // inside the two-argument send.
        if (this.session != null && emailRequest != null) {
            send(this.session, emailRequest);
        } else {
            throw new PersonalizationException(1, "Mail server session not established or email undefined.");
        }
        return;
    }

    /**
     *
     * This method is given a session and a request object, and an email is created and sent,
     * with the body read from the body URL of the request.
     *
     * @param session Email session used to set all email properties.
     * @param emailRequest  The request object of type EmailRequest.
     */
    public void send(Session session, EmailRequest emailRequest) throws MessagingException, IOException, SendFailedException, EmailException {
        if (log.isEntryExitEnabled()) {
            log.entering(EmailDispatcher.class.getName(), "send", new Object[]{session, emailRequest});
        }
        MimeMessage msg = new MimeMessage(session);   // Create a new mail message

        msg.setFrom(emailRequest.getFrom());
        msg.setSubject(emailRequest.getSubject());

        InternetAddress[] to = emailRequest.getTo();
        InternetAddress[] cc = emailRequest.getcc();
        InternetAddress[] bcc = emailRequest.getbcc();
        msg.addRecipients(MimeMessage.RecipientType.TO, to);
        // CC and BCC are optional and skipped when null or empty. TO is added without that check.
        if ((cc != null) && (cc.length > 0)) {
            msg.addRecipients(MimeMessage.RecipientType.CC, cc);
        }

        if ((bcc != null) && (bcc.length > 0)) {
            msg.addRecipients(MimeMessage.RecipientType.BCC, bcc);
        }

        // Now, set the associated message body
        URLConnection conn = getBody(emailRequest.getBodyURL(), emailRequest.getBodyUserId());
        String body = readBody(conn);
        // The body keeps the server's content type, so HTML pages go out as HTML mail and plain
        // text stays text.
        msg.setContent(body, conn.getContentType());

        if (log.isDebugEnabled()) {
            log.debug("readBody", "message", msg);
        }

        // Finally, send the message
        Transport.send(msg);

        if (log.isEntryExitEnabled()) {
            log.exiting(EmailDispatcher.class.getName(), "readBody");
        }
        return;
    }
}
