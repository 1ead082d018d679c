/*
 * Holds the slot array shared by the typed tables and their value iterators.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

public class ObjectKeyTable {
    
    ObjectHashObject[]	dataList;
}
