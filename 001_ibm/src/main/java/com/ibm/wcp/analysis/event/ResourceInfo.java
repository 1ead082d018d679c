/*
 * Holds a resource id and a collection name as a serializable value object, with getters and
 * setters that wrap each access in entry and exit tracing through Logger. equals and hashCode
 * depend only on these two fields, so instances can serve as hash keys as long as neither field
 * changes while stored.
 */
package com.ibm.wcp.analysis.event;

import com.ibm.wcm.utils.Logger;

import java.io.Serializable;

public class ResourceInfo implements Serializable
{
	/**
	 * Public and mutable alongside its setter; assigning it directly skips the trace calls but has
	 * the same effect on equals and hashCode.
	 */
	public String resourceId = null;
	public String collectionName = null;

	/**
	 * Filled lazily by the first constructor call from the runtime class name; static fields are
	 * not serialized, so each JVM sets it again on first construction.
	 */
	private static transient String CLASSNAME = null;

	private static final String METHOD_CTOR				= "RuleInfo";
	private static final String METHOD_GETRESOURCE		= "getResourceId";
	private static final String METHOD_SETRESOURCE		= "setResourceId";
	private static final String METHOD_GETCOLLECTION	= "getCollectionName";
	private static final String METHOD_SETCOLLECTION	= "setCollectionName";
	private static final String METHOD_TOSTRING			= "toString";
	private static final String METHOD_HASHCODE			= "hashCode";
	private static final String METHOD_EQUALS			= "equals";

	private static final String STRING_RESID			= "Resource Id = ";
	private static final String STRING_COLLECTION		= "; Collection Name = ";
    private static final String COPYRIGHT =
        "Licensed Materials - Property of Example Vendor\n\n" +
        "5724-B88\n\n" +
        "© Copyright Example Vendor  2001, 2002";

	/**
	 * Constructor
	 */
	public ResourceInfo ()
	{
		// Delegates so that both fields start as null and the trace and CLASSNAME setup run in one
		// place.
		this (null, null);
	}

	/**
	 * Constructor
	 */
	public ResourceInfo (String resourceId, String collectionName)
	{
		// The check runs on every construction but assigns only once, so whichever class is
		// constructed first fixes the name used by all later traces.
		if (CLASSNAME == null)
			CLASSNAME = getClass().getName();
		if (Logger.isTraceEnabled (Logger.ENTRY))
			Logger.traceEntry (CLASSNAME, METHOD_CTOR, new Object[]{resourceId,
				collectionName});
		this.resourceId = resourceId;
		this.collectionName = collectionName;
		if (Logger.isTraceEnabled (Logger.EXIT))
			Logger.traceExit (CLASSNAME, METHOD_CTOR);
    }

	/**
	 * Returns the resource id
	 * @return resource id
	 */
	public String getResourceId () {
		// Entry and exit are logged back to back, with the returned value, only when ENTRYEXIT
		// tracing is on, since the getter does no work between them.
		if (Logger.isTraceEnabled (Logger.ENTRYEXIT)) {
			Logger.traceEntry (CLASSNAME, METHOD_GETRESOURCE);
			Logger.traceExit (CLASSNAME, METHOD_GETRESOURCE, resourceId);
		}
		return resourceId;
	}

	/**
	 * Sets the resource id
	 * @param resourceId resource id
	 */
	public void setResourceId (String resourceId) {
		if (Logger.isTraceEnabled (Logger.ENTRY))
			Logger.traceEntry (CLASSNAME, METHOD_SETRESOURCE, resourceId);
		this.resourceId = resourceId;
		if (Logger.isTraceEnabled (Logger.EXIT))
			Logger.traceExit (CLASSNAME, METHOD_SETRESOURCE);
	}

	/**
	 * Returns the collection name
	 * @return collection name
	 */
	public String getCollectionName () {
		if (Logger.isTraceEnabled (Logger.ENTRYEXIT)) {
			Logger.traceEntry (CLASSNAME, METHOD_GETCOLLECTION);
			Logger.traceExit (CLASSNAME, METHOD_GETCOLLECTION, collectionName);
		}
		return collectionName;
	}

	/**
	 * Sets the collection name
	 * @param collectionName collection name
	 */
	public void setCollectionName (String collectionName) {
		if (Logger.isTraceEnabled (Logger.ENTRY))
			Logger.traceEntry (CLASSNAME, METHOD_SETCOLLECTION, collectionName);
		this.collectionName = collectionName;
		if (Logger.isTraceEnabled (Logger.EXIT))
			Logger.traceExit (CLASSNAME, METHOD_SETCOLLECTION);
	}

	/**
	 * Returns the string representation
	 */
	public String toString () {
		if (Logger.isTraceEnabled (Logger.ENTRY))
			Logger.traceEntry (CLASSNAME, METHOD_TOSTRING);
		String result = "";
		// Null fields are concatenated as the text "null", e.g. ("r1", null) gives "Resource Id =
		// r1; Collection Name = null".
		result += STRING_RESID + resourceId + STRING_COLLECTION + collectionName;
		if (Logger.isTraceEnabled (Logger.EXIT))
			Logger.traceExit (CLASSNAME, METHOD_TOSTRING, result);
		return result;
	}

	/**
	 * Returns the hashcode
	 */
	public int hashCode () {
		if (Logger.isTraceEnabled (Logger.ENTRY))
			Logger.traceEntry (CLASSNAME, METHOD_HASHCODE);
		// Derived from toString so that two objects with equal fields always produce equal strings
		// and therefore equal hash codes, matching equals; ("r1","c") and a second ("r1","c") hash
		// alike.
		int hashCode = toString().hashCode();
		if (Logger.isTraceEnabled (Logger.EXIT))
			Logger.traceExit (CLASSNAME, METHOD_HASHCODE, new Integer(hashCode).toString());
		return hashCode;
	}

	/**
	 * Returns true when the argument is a ResourceInfo whose two fields each match, where a field
	 * matches if both references are the same (both null included) or this side is non-null and
	 * String.equals agrees; a null or non-ResourceInfo argument yields false.
	 */
	public boolean equals (Object resourceInfo) {
		if (Logger.isTraceEnabled (Logger.ENTRY))
			Logger.traceEntry (CLASSNAME, METHOD_EQUALS, resourceInfo);
		boolean result = false;
		// Identity short-circuits before any field comparison.
		if (this == resourceInfo)
			result = true;
		else if (resourceInfo instanceof ResourceInfo && ((resourceId == ((ResourceInfo)resourceInfo).resourceId) || (resourceId != null && resourceId.equals(((ResourceInfo)resourceInfo).resourceId)))
			&& ((collectionName == ((ResourceInfo)resourceInfo).collectionName) || (collectionName != null && collectionName.equals(((ResourceInfo)resourceInfo).collectionName))))
			result = true;
		if (Logger.isTraceEnabled (Logger.EXIT))
			Logger.traceExit (CLASSNAME, METHOD_EQUALS, new Boolean(result));
		return result;
	}
}
