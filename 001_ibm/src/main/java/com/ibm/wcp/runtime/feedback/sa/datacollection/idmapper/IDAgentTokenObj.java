package com.ibm.wcp.runtime.feedback.sa.datacollection.idmapper;

/**
 * A user agent as the web mart stores it: the agent string and the browser
 * and platform categories derived from it.
 */
public class IDAgentTokenObj
{
    public byte[] agentName;

    public String browserCategory;

    public String platformCategory;

    public IDAgentTokenObj()
    {
    }

    public IDAgentTokenObj(byte[] agentName, String browserCategory, String platformCategory)
    {
        this.agentName = agentName;
        this.browserCategory = browserCategory;
        this.platformCategory = platformCategory;
    }
}
