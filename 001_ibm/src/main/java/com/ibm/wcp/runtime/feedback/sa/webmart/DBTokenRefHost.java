/*
 * A token type that adds no state of its own; clone makes a fresh instance and fills it through
 * copyAll, so the copy is of this class rather than the base.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

public class DBTokenRefHost extends DBToken
{
	protected Object clone()
	{
		DBTokenRefHost dbTokenRefHost = new DBTokenRefHost();
		dbTokenRefHost.copyAll(this);
		return dbTokenRefHost;
	}

    private static final String COPYRIGHT = 
        "Licensed Materials - Property of Acme Software \n" +
        "(c) Copyright Acme Software 2000, 2001     All Rights Reserved. \n" +
        "US Government Users Restricted Rights - Use, duplication or \n" +
        "disclosure restricted by GSA ADP Schedule Contract with Acme Software." + '\n';
}
