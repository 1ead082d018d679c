/*
 * Runnable that, when run, asks the MarketBasket to write the results for one item ID through
 * updateDB.
 */
package com.ibm.wcp.runtime.feedback.lm.tools.mrkbasket;

public class basketWriter implements Runnable
{
    private MarketBasket m_pMB;
    private int          m_iItemID;
    
    public  basketWriter( MarketBasket  pMB,  int iItemID)
    {
        m_pMB = pMB;
        m_iItemID = iItemID;
    }
    
    public void run()
    {
        m_pMB.updateDB( m_iItemID);

    }
    


}
