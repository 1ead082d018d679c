package com.ibm.websphere.personalization.rules.email;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Instances of this class represent a request to have a resource mailed to one or more persons.
 * 
 * <p>Simply construct an EmailRequest, set the parameters to this request, and call send().</p>
 * 
 * <pre>
 * 	EmailRequest email = new EmailRequest("MyAction", userId);
 * 	email.setFrom("sender@example.com");
 * 	email.setRecipients(new String[] {"recipient@example.com"});
 * 	email.setSubject("Your Order Confirmation");
 * 	email.setBodyURL("/orders/orderConfirmation.jsp?orderId=" + orderId);
 * 	email.send();
 * </pre>
 * 
 *
 */
public class EmailRequest {

	private String name;
	private URL bodyURL;
	private InternetAddress from;
	private String subject;
	private String personalizeForUserId;
	/**
	 * The four recipient lists hold InternetAddress objects, while invalidRecipients holds the raw
	 * strings that could not be parsed.
	 */
	private List replyToAddress = new ArrayList();
	private List toRecipients = new ArrayList();
	private List ccRecipients = new ArrayList();
	private List bccRecipients = new ArrayList();
	private List invalidRecipients = new ArrayList();
	
	/**
	 * Indicates that a recipient is a "To" recipient.
	 */
	public static final int to=0;
	
	/**
	 * Indicates that a recipient is a "CC" recipient.
	 */
	public static final int cc=1;
	
	/**
	 * Indicates that a recipient is a "BCC" recipient.
	 */
	public static final int bcc=2;
	
	/**
	 * Indicates that a recipient is a "ReplyTo" recipient.
	 */
	public static final int replyTo=3;
	
	private static final Logger log = LogFactory.getLog(EmailRequest.class);
	/**
	 * Creates an EmailRequest with the specified name and userId whose body will be 
	 * set using the setBodyURL method before calling the send() method. The name
	 * parameter is an arbitrary name for easy identification of email requests as it
	 * relates to them appearing in the admin console. 
	 * <p/>
	 * The personalizeForUserid allows for the body of the email to be personalized
	 * for a specific logged in user at the time the user makes a request for email
	 * to a JSP (or a request for email is made within the context of a logged in user
	 * within a portal page).
	 * <p/> 
	 * For this last case it is very important that this userid not be overriden when
	 * making an HTTP request for the body of the email. For example when using a
	 * Personalization JSP Tag, the userid should be specified using the query string
	 * parameter of: ?uid=[userid].  If using the PZNEmailTag or the PZNUserTag it would
	 * not be appropriate to specify the userid as this would override the user that 
	 * is making the request (that is extracted at request time).
	 * 
	 * @param name is an arbitrary identifier for the email request
	 * @param personalizeForUserId is the userid to use when making the HTTP request for the email body.
	 */
	public EmailRequest(String name, String personalizeForUserId) {
		// The trace guard keeps the argument array from being built when entry/exit tracing is
		// off. The same pattern is used in every traced method.
		if (log.isEntryExitEnabled())
		log.entering(EmailRequest.class.getName(), "EmailRequest", new Object[] {name, personalizeForUserId});
		this.name = name;	
		this.personalizeForUserId = personalizeForUserId;
		if (log.isEntryExitEnabled())
		log.exiting(EmailRequest.class.getName(), "EmailRequest");
	}
	
	/**
	 * Gets the email request name
	 * */
	public String getName() {
		return name;
	}
	
	/**
	 * Gets the body userid
	 * */
	public String getBodyUserId() {
		return personalizeForUserId;
	}
	
	/**
	 * Sets the list of recipients for the request
	 * @param emailAddresses an array of strings of the recipients
	 * @param type is one of to, cc, bcc, or replyTo
	 * @throws PersonalizationException
	 */
	public void setRecipients(String[] emailAddresses, int type) throws PersonalizationException {
		if (log.isEntryExitEnabled())
		log.entering(EmailRequest.class.getName(), "setRecipients", new Object[] {emailAddresses, Integer.toString(type)});
		// The invalid list is replaced on each call, so getInvalidRecipients reports only the most
		// recent String[] call. The InternetAddress[] overload never touches it. An empty array
		// only clears this list.
		invalidRecipients = new ArrayList();
		// Each call adds to the existing list for the type, so earlier addresses stay in place. A
		// string that fails to parse is recorded and skipped, and the remaining addresses are
		// still added.
		for (int i=0;i<emailAddresses.length;i++) {
			try {
				// An unknown type throws PersonalizationException on the first address, after the
				// invalid list has already been cleared.
				addRecipient(emailAddresses[i], type);
			}catch (AddressException e) {
				invalidRecipients.add(emailAddresses[i]);
			}
		}
		if (log.isEntryExitEnabled())
		log.exiting(EmailRequest.class.getName(), "setRecipients");
	}
	/**
	 * Convenience method to setRecipients(String[], to)
	 * @param emailAddresses
	 * @throws PersonalizationException
	 */
	public void setRecipients(String[] emailAddresses) throws PersonalizationException {
		if (log.isEntryExitEnabled())
		log.entering(EmailRequest.class.getName(), "setRecipients", new Object[] {emailAddresses});
		setRecipients(emailAddresses, to);
		if (log.isEntryExitEnabled())
		log.exiting(EmailRequest.class.getName(), "setRecipients");
	}

	/**
	 * Returns the invalid recipients.
	 * @return an empty array of string if no recipients were invalid. Otherwise return the invalid emails.
	 */
	public String[] getInvalidRecipients() {
		if (log.isEntryExitEnabled())
		log.entering(EmailRequest.class.getName(), "getInvalidRecipients");
		// The result is a fresh array, so callers cannot change invalidRecipients through it. When
		// nothing was invalid, it has length zero.
		String[] result = new String[invalidRecipients.size()];
		for (int i=0; i<invalidRecipients.size(); i++) {
			result[i] = (String) invalidRecipients.get(i);
		}
		
		if (log.isEntryExitEnabled())
		log.exiting(EmailRequest.class.getName(), "getInvalidRecipients", result);
		return result;
	}
	
	/**
	 * Sets the list of recipients for the request
	 * @param emailAddresses an array of recipients
	 * @param type is one of to, cc, bcc, or replyTo
 	 * @throws PersonalizationException
	 */
	public void setRecipients(InternetAddress[] emailAddresses, int type) throws PersonalizationException {
		if (log.isEntryExitEnabled())
		log.entering(EmailRequest.class.getName(), "setRecipients", new Object[] {emailAddresses, Integer.toString(type)});
		// Unlike the String[] overload, this one parses nothing, so no entries go to the invalid
		// list.
		for (int i=0;i<emailAddresses.length;i++) 
			addRecipient(emailAddresses[i], type);
		if (log.isEntryExitEnabled())
		log.exiting(EmailRequest.class.getName(), "setRecipients");
	}
	
	/**
	 * Sets a recipient
	 * @param emailAddress
	 * @param type
	 * @throws AddressException
	 * @throws PersonalizationException
	 */
	public void addRecipient(String emailAddress, int type) throws AddressException, PersonalizationException {
		if (log.isEntryExitEnabled())
		log.entering(EmailRequest.class.getName(), "addRecipient", new Object[] {emailAddress, Integer.toString(type)});
		// The InternetAddress constructor parses the string and throws AddressException when it
		// cannot. setRecipients(String[], int) catches that exception to sort out bad addresses.
		addRecipient(new InternetAddress(emailAddress), type);
		if (log.isEntryExitEnabled())
		log.exiting(EmailRequest.class.getName(), "addRecipient");
	}
	
	/**
	 * Sets a recipient
	 * @param emailAddress
	 * @param type
	 * @throws PersonalizationException
	 */
	public void addRecipient(InternetAddress emailAddress, int type) throws PersonalizationException {
		if (log.isEntryExitEnabled())
		log.entering(EmailRequest.class.getName(), "addRecipient", new Object[] {emailAddress, Integer.toString(type)});
		// There is no duplicate check, so the same address added twice is sent to twice. An
		// unknown type throws before any list is changed.
		switch (type) {
			case to:
			toRecipients.add(emailAddress);
			break;
			case cc:
			ccRecipients.add(emailAddress);
			break;
			case bcc:
			bccRecipients.add(emailAddress);
			break;
			case replyTo:
			replyToAddress.add(emailAddress);
			break;
			default:
			throw new PersonalizationException(1, "Unknown recipient type "+type);
		}
		if (log.isEntryExitEnabled())
		log.exiting(EmailRequest.class.getName(), "addRecipient");
	}

	/**
	 * Sets the URL to be used to dispatch to the body of the mail. This URL may be a fully-qualified
	 * URL (<code>http://host.example.com/your/uri.jsp</code>) or it may be a simple server-relative URL
	 * (<code>/your/uri.jsp</code>). A server-relative URL is fetched from 127.0.0.1 on the port
	 * given by EmailDispatcher.emailPort, so this EmailRequest depends on WebSphere having enabled HTTP transport
	 * 
	 * <p>The setBodyURL(String) method takes a String parameter. The setBodyURL(URL) method takes a URL argument.
	 * If both are set on the same EmailRequest the last set method called will be used.</b>
	 * 
	 * @param bodyURI the URI to serve to produce the body of the email mailing
	 * @throws MalformedURLException If the bodyURI is malformed.
	 */
	public void setBodyURL (String bodyURI) throws MalformedURLException {
		if (log.isEntryExitEnabled())
		log.entering(EmailRequest.class.getName(), "setBodyURL", new Object[] {bodyURI});
		URL url;
		try {
			// The one-argument constructor needs a protocol, so a server-relative path such as
			// "/orders/a.jsp" throws MalformedURLException and is handled by the fallback below.
			url = new URL(bodyURI);
		}catch (MalformedURLException e) {
			if (!bodyURI.startsWith("/"))
				bodyURI = "/"+bodyURI;
			// A relative body is always fetched from the loopback address on
			// EmailDispatcher.emailPort, so that port must serve HTTP on this machine.
			url = new URL ("http", "127.0.0.1",EmailDispatcher.emailPort, bodyURI);
		}
		if (log.isDebugEnabled())
			log.debug("setBodyURL", "url", url);
		setBodyURL(url);
		if (log.isEntryExitEnabled())
		log.exiting(EmailRequest.class.getName(), "setBodyURL");
	}
	
	/**
	 * Sets the URL to be used to dispatch to the body of the mail.
	 * 
	 * <p>The setBodyURL(String) method takes a String parameter. The setBodyURL(URL) method takes a URL argument.
	 * If both are set on the same EmailRequest the last set method called will be used.</b>
	 * 
	 * @param bodyURL the URL of the view to render for the email mailing
	 */
	public void setBodyURL(URL bodyURL) {
		// Whichever setter is called last wins, because both overloads end up storing here.
		this.bodyURL = bodyURL;
	}
	
	/**
	 * Gets the URL for the email request body
	 * @return the bodyURL
	 */
	public URL getBodyURL() {
		return bodyURL;
	}

	/**
	 * Sets the InternetAddress to be used in the "From" field of the mailing
	 * @param address
	 */
	public void setFrom(InternetAddress address) {
		this.from = address;
	}
	
	/**
	 * Sets the String to be used in the from field of the mailing
	 * @param address
	 * @throws AddressException
	 */
	public void setFrom(String address) throws AddressException {
		// A string that cannot be parsed throws AddressException and leaves the previous from
		// address unchanged.
		this.from = new InternetAddress(address);
	}
	
	/**
	 * Gets the InternetAddress to be used in the "From" field of the mailing
	 * @return an InternetAddress
	 */
	public InternetAddress getFrom() {
		return from;
	}
	
	/**
	 * Sets the String to be used in the "Subject" field of the mailing
	 * @param subject
	 */
	public void setSubject(String subject) {
		// Null is stored as an empty string. getSubject still returns null if setSubject was never
		// called.
		if (subject == null)
			subject = "";
		this.subject = subject;
	}
	
	/**
	 * Returns the String to be used in the "Subject" field of the mailing
	 * @return a String representing the subject
	 */
	public String getSubject() {
		return subject;
	}

	
	/**
	 * Gets the recipients for a given type
	 * @param recipientType
	 * @return an array of InternetAddress for the given recipient type
	 * @throws PersonalizationException
	 */
	public InternetAddress[] getRecipient(int recipientType) throws PersonalizationException{
		if (log.isEntryExitEnabled())
		log.entering(EmailRequest.class.getName(), "getRecipient", new Object[] {Integer.toString(recipientType)});
		InternetAddress[] internetAddresses=null;
		
		// Uses the same type codes as addRecipient, so a new type must be added to both switches.
		switch (recipientType) {
			case to:
			internetAddresses = getTo();
			break;
			case cc:
			internetAddresses = getcc();
			break;
			case bcc:
			internetAddresses = getbcc();
			break;
			case replyTo:
			internetAddresses = getReplyTo();
			break;
			default:
			throw new EmailException(1,"Unknown recipient type "+recipientType);
		}
		
		if (log.isEntryExitEnabled())
		log.exiting(EmailRequest.class.getName(), "getRecipient", internetAddresses);
		return internetAddresses;
	}
	
	/**
	 * Gets the "to" list
	 * @return an array of InternetAddress representing the "to" field of the mailing
	 */
	public InternetAddress[] getTo() {
		return getRecipientArray(toRecipients);
	}
	
	/**
	 * Gets the "cc" list
	 * @return an array of InternetAddress representing the "cc" field of the mailing
	 */
	public InternetAddress[] getcc() {
		return getRecipientArray(ccRecipients);
	}
	
	/**
	 * Gets the "bcc" list
	 * @return an array of InternetAddress representing the "bcc" field of the mailing
	 */
	public InternetAddress[] getbcc() {
		return getRecipientArray(bccRecipients);
	}
	
	/**
	 * Gets the "ReplyTo" list
	 * @return an array of InternetAddress representing the "ReplyTo" field of the mailing
	 */
	public InternetAddress[] getReplyTo() {
		return getRecipientArray(replyToAddress);
	}
	
	private InternetAddress[] getRecipientArray(List recipientArrayList) {
		if (log.isEntryExitEnabled())
		log.entering(EmailRequest.class.getName(), "getRecipientArray", new Object[] {recipientArrayList});
		// The result is a new array, so writing to it does not change the internal list, although
		// the InternetAddress elements are shared. An empty list gives a zero-length array.
		InternetAddress[] result = new InternetAddress[recipientArrayList.size()];
		for (int i=0;i<recipientArrayList.size(); i++) {
			result[i] = (InternetAddress)recipientArrayList.get(i);
		}
		
		if (log.isEntryExitEnabled())
		log.exiting(EmailRequest.class.getName(), "getRecipientArray", result);
		return result;
	}
	
	/**
	 * Sends the mailing for immediate delivery through an EmailDispatcher.
	 * 
	 * @throws PersonalizationException if the dispatch fails
	 */
	public void send() throws PersonalizationException {
		if (log.isEntryExitEnabled())
		log.entering(EmailRequest.class.getName(), "send");
		try	{
			// A new dispatcher is created for every send, so no dispatcher state carries over
			// between requests.
			EmailDispatcher dispatcher = new EmailDispatcher();
			dispatcher.send(this);
		}
		catch (Exception e) {
			PersonalizationException pe = new PersonalizationException("EmailRequest.send() failed.", e);
			// The failure is logged whether or not entry/exit tracing is on, and the exit trace
			// below is skipped on this path.
			log.throwing(EmailRequest.class.getName(), "send", pe);
			throw pe;
		}
		if (log.isEntryExitEnabled())
		log.exiting(EmailRequest.class.getName(), "send");
	}
}
