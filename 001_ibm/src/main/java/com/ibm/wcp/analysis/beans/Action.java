package com.ibm.wcp.analysis.beans;

import java.io.Serializable;

/**
 * The action bean kept in the visitor's session (SessionInfo.setActionBean).
 */
public class Action implements Serializable {
}
