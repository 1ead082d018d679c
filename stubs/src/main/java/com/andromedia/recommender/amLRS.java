// Stand-in for the base of the remote recommender client (com.andromedia.recommender.amLRS): the
// recommender server an object speaks for, and the message of its last failed call. The stand-in
// recommender runs in this process, so host and port only name the server.
package com.andromedia.recommender;

public class amLRS
{
    private String m_host;
    private int m_port;
    private String m_lastErrorMsg = "";

    public amLRS(String host, int port)
    {
        m_host = host;
        m_port = port;
    }

    public String getHost()
    {
        return m_host;
    }

    public int getPort()
    {
        return m_port;
    }

    public String getLastErrorMsg()
    {
        return m_lastErrorMsg;
    }

    protected void setLastErrorMsg(String msg)
    {
        m_lastErrorMsg = msg;
    }
}
