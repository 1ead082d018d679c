package com.ibm.websphere.personalization.util;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Hands out the one naming context the personalization runtime looks its resources up in (the
 * e-mail session, the caches).
 */
public class EJSUtil {

	private static InitialContext initialContext;

	private EJSUtil() {
	}

	/**
	 * @throws IllegalStateException if no naming provider can be started
	 */
	public static synchronized InitialContext getInitialContext() {
		if (initialContext == null) {
			try {
				initialContext = new InitialContext();
			} catch (NamingException e) {
				throw new IllegalStateException("No naming service: " + e.getMessage());
			}
		}
		return initialContext;
	}
}
