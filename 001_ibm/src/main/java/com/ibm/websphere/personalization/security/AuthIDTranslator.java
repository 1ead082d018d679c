package com.ibm.websphere.personalization.security;

/**
 * Turns the id a user signed in with into the id of the user's resource in a collection.
 */
public interface AuthIDTranslator {

	/**
	 * @return the resource id, or null to keep authId
	 */
	public String translateAuthID(String authId);
}
