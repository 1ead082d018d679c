/*
 * Holds string constants shared by the classes that use them: most are dotted names beginning with
 * the pzn prefix, plus an anonymous user name, a JNDI environment reference for a mail session and
 * the loopback IPv4 address.
 */
package com.ibm.websphere.personalization.context;

public interface PConstants
{	
	public final static String	user						= "pzn.user";
	public final static String	emailRecipient				= "pzn.emailRecipient";
	public final static String	ANONYMOUS_USER				= "anonymous";
	public final static String	userName					= "pzn.userName";
	public final static String	previewState				= "pzn.previewState";
	public final static String	authorTime					= "pzn.authorTime";
	public final static String	reqDate						= "pzn.requestDate";
	public final static String	enableCache					= "pzn.enableCache";
	public final static String	session						= "pzn.ss";
	public final static String	prefix						= "pzn";
	public final static String 	browser						= "pzn.browser";
	public final static String	pznMailSessionResourceRef	= "java:comp/env/mail/pzn/MailSession";
	public final static String	localhost					= "127.0.0.1";

}
