package com.ibm.wcp.analysis.event;

import java.io.Serializable;

/**
 * Audit event; currently carries no data of its own.
 */
public class AuditEvent extends Event implements Serializable
{

}
