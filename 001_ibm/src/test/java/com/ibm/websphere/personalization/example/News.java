/*
 * Bean for one news item: an id, a title, a topic and a publication date, each kept in a field
 * with a plain getter and setter.
 */
package com.ibm.websphere.personalization.example;

import com.ibm.websphere.personalization.resources.Resource;

import java.util.Date;

/**
 * A news item of the example's News collection (table NEWS).
 */
public class News implements Resource {
	private String id;
	private String title;
	private String topic;
	private Date published;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getTopic() { return topic; }
	public void setTopic(String topic) { this.topic = topic; }
	public Date getPublished() { return published; }
	public void setPublished(Date published) { this.published = published; }

	/**
	 * Renders the item as its title, so printed lists of spot content show titles.
	 */
	public String toString() { return title; }
}
