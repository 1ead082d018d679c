package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.datacollection.idmapper.IDAgentTokenObj;

import java.util.Arrays;

/**
 *******************************************************************************
 * SPI implementation of DBToken class for user agent; the token object is
 * an IDAgentTokenObj, compared by the agent name.
 *******************************************************************************
 */
public class DBTokenAgent extends DBToken
{
	/**
	 * default constructor - no-op
	 */
	public DBTokenAgent()
	{
	}

	//////////////////////////////////////////////////////////////////////////////
	// Public methods
	//////////////////////////////////////////////////////////////////////////////

	protected Object clone()
	{
		DBTokenAgent dbToken = new DBTokenAgent();
		dbToken.copyAll(this);
		return dbToken;
	}

	public int hashCode()
	{
		return hashCode(((IDAgentTokenObj) getTokenObject()).agentName);
	}

	public boolean equals(Object obj)
	{
		return (obj instanceof DBTokenAgent)
			&& Arrays.equals(((IDAgentTokenObj) getTokenObject()).agentName,
				((IDAgentTokenObj) ((DBTokenAgent) obj).getTokenObject()).agentName);
	}
}
