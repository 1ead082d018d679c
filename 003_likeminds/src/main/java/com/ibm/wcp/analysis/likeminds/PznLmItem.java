package com.ibm.wcp.analysis.likeminds;

/**
 * Used to pass Portal Zone items to Like Minds service.
 */

public class PznLmItem {

	private static final String copyright =
		"Licensed Materials - Property of IBM\n"
			+ "\n"
			+ "5724-B88\n"
			+ "\n"
			+ "\u00a9 Copyright IBM Corp.  2001, 2002";
	
	private int lmId;
	/**
	 * Neither field is checked for null here. LmLogApi checks only that the item object itself is
	 * non-null before mapping it.
	 */
	private String resourceCollectionName = null;
	private String resourceId = null;
	
	public PznLmItem() {
	}
	
	/**
	 * Creates an item to pass to the LM service.
	 * 
	 * @param id Resource id of the item passed to Like Minds service.
	 * @param rcollection Collection name; this is the name of the attribute in the resource
	 * that points to the collection in which the resource resides.
	 */
	public PznLmItem(String id, String rcollection) {
		// The item_data lookup needs both values to match one stored row, so an item with the
		// right id but the wrong collection maps to 0.
		resourceCollectionName = rcollection;
		resourceId = id;	
	}
	
	/**
	 * Provides access to the item's resource id.
	 * 
	 * @return Item's resource id.
	 */
	public String getResourceId() {
		return resourceId;
	}
	
	/**
	 * Set the item's resource id.
	 * 
	 * @param id Item's resource id.
	 */
	public void setResourceId(String id) {
		resourceId = id;	
	}
	
	/**
	 * Returns the item's collection name; this points to the collection
	 * in which the resource resides.  
	 * 
	 * @return The item's collection name.
	 */
	public String getResourceCollectionName() {
		return resourceCollectionName;	
	}
	
	/**
	 * Sets the collection name; this points to the collection
	 * in which the resource resides.  
	 * 
	 * @param name Name of the item's collection name.
	 */
	public void setResourceCollectionName(String name) {
		resourceCollectionName = name;	
	}
	
	
}
