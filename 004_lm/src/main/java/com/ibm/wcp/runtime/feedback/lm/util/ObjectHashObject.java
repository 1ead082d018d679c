/*
 * Base chain node holding a key and a next link; subclasses add the stored value.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

public abstract class ObjectHashObject 
{
    ObjectHashObject next;
    Object key;
}
