package com.ibm.wcp.analysis.beans;

import java.io.Serializable;

/**
 * The category bean kept in the visitor's session (SessionInfo.setCategoryBean): the category
 * counts of com.ibm.websphere.personalization.util.Category.
 */
public class Category extends com.ibm.websphere.personalization.util.Category implements Serializable {
}
