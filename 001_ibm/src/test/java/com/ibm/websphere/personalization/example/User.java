/*
 * Bean for one user profile: an id, a name, an interest, a visit count and an email address, each
 * kept in a field with a plain getter and setter.
 */
package com.ibm.websphere.personalization.example;

import com.ibm.websphere.personalization.resources.Resource;

/**
 * A user profile of the example's Users collection (table USERS).
 */
public class User implements Resource {
	private String id;
	private String name;
	private String interest;
	/**
	 * A primitive, so a profile whose count was never set reports zero visits rather than null.
	 */
	private int visits;
	private String email;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getInterest() { return interest; }
	public void setInterest(String interest) { this.interest = interest; }
	public int getVisits() { return visits; }
	public void setVisits(int visits) { this.visits = visits; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
}
