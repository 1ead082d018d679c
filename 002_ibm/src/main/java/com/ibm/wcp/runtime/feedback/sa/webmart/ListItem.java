/*
 * Defines a bare node for a doubly linked list: each item carries only public next and prev links,
 * both null when created, and holds no data of its own.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

/**
 * This object contains the information for each item's structure.
 */
public class ListItem {
	// --------------------------------------------------------------------------------
	// Constants ---
	// --------------------------------------------------------------------------------
	private static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724S31, " + //$NON-NLS-1$
			"© Copyright IBM Corp. 2007 - All Rights reserved. US Government Users Restricted " + //$NON-NLS-1$
			"Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract " + //$NON-NLS-1$
			"with IBM Corp."; //$NON-NLS-1$

	// --------------------------------------------------------------------------------
	// Members ---
	// --------------------------------------------------------------------------------

	public ListItem next = null;
	/**
	 * Nothing in this class links or unlinks items, so code that sets one item's next must also
	 * set the neighbour's prev itself.
	 */
	public ListItem prev = null;
}
