package com.ibm.wcp.analysis.likeminds;

/**
 * Used to pass Portal Zone users to Like Minds service.
 */

public class PznLmUser {

	private static final String copyright =
		"Licensed Materials - Property of IBM\n"
			+ "\n"
			+ "5724-B88\n"
			+ "\n"
			+ "\u00a9 Copyright IBM Corp.  2001, 2002";

	/**
	 * Stays 0 until setLmId is called, the same value the translators return for an unmapped id.
	 */
	private int lmId;
	private String resourceId = null;

	public PznLmUser() {
	}

	/**
	 * Used by the PznLmUser constructor to set the resource id passed to Like Minds.
	 * 
	 * @param id Resource id of the user resource passed to Like Minds service.
	 */
	public PznLmUser(String id) {
		// This is the value LmUserTranslator matches against resource_id in user_data.
		resourceId = id;
	}

	/**
	 * Provides access to the user's resource id.
	 * 
	 * @return the user's resource id.
	 */
	public String getResourceId() {
		return resourceId;
	}

	/**
	 * Set the the user's resource id
	 * 
	 * @param id The user's resource id.
	 */
	public void setResourceId(String id) {
		resourceId = id;
	}
	
	/**
	 * Returns the user's integer Likeminds id.  
	 * 
	 *@return The user's integer Likeminds id.
	 */
	public int getLmId() {
		if (lmId == 0) {
		}
		return lmId;
	}

	/**
	 * Sets the user's LikeMinds id.
	 * @param id The user's LikeMinds id.
	 */
	public void setLmId(int id) {
		lmId = id;
	}

}
