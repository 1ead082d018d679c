// Stand-in for the remote recommender server's admin client (com.andromedia.lmserver.amServer).
// The recommender runs in process here, so the cache purges go to its engine (JavaRecommender).
package com.andromedia.lmserver;

import com.ibm.wcp.runtime.feedback.lm.comm.JavaRecommender;

public class amServer
{
    private String m_host;
    private int m_port;

    public amServer(String host, int port)
    {
        m_host = host;
        m_port = port;
    }

    /** Drops the users not used within ageSec seconds. */
    public boolean purgeUserCache(int handlerID, int ageSec)
    {
        return new JavaRecommender().purgeUserCache(ageSec);
    }

    /** Drops the items not used within ageSec seconds. */
    public boolean purgeItemCache(int handlerID, int ageSec)
    {
        return new JavaRecommender().purgeItemCache(ageSec);
    }
}
