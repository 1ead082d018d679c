/*
 * Takes baskets from a ShoppingBasketIterator and adds their contents to a MarketBasket's counters
 * when run as a Runnable. For each basket it records the basket size, passes every ordered item
 * pair to accum, and then counts each distinct item once through incrementBasket.
 */
package com.ibm.wcp.runtime.feedback.lm.tools.mrkbasket;

import com.ibm.wcp.runtime.feedback.lm.util.IntBoolTable;
import com.ibm.wcp.runtime.feedback.lm.util.IntIterator;
import com.ibm.wcp.runtime.feedback.lm.util.IntList;

public class basketAccumulator implements Runnable
{
    private  MarketBasket m_pMB;
    private ShoppingBasketIterator m_pBaskets;
    int id = 0;
    static int accumulatorCount = 0;
    
    public basketAccumulator( MarketBasket pMB, ShoppingBasketIterator pBasket)
    {
        m_pMB  =  pMB;
        m_pBaskets = pBasket;
        id = accumulatorCount++;
    }
    public void run()
    {
        while ( m_pBaskets.hasMoreElements())
        {
            IntBoolTable uniqueProds = new IntBoolTable();
            IntList pBsk  = m_pBaskets.nextElement();
            int lTotal = pBsk.size();
            // accum the # baskets of size lTotal
            m_pMB.accumTotalPurchase( lTotal);
            long start = 0;
            for ( int i = 0; pBsk != null && i < lTotal; i++)
            {
                // this eliminates duplicates in the basket
                uniqueProds.put(pBsk.get(i), true);
                if ((i % 500) == 0)
                {
                    start = System.currentTimeMillis();
                }
                // Pairs include both orders and each item with itself, so a basket of 3 items
                // makes 9 accum calls.
                for ( int j = 0; j < lTotal; j++)
                {
                    m_pMB.accum( pBsk.get( i), pBsk.get(j));
                }
            }
            // update the prod list
            IntIterator  iIt = uniqueProds.keys();
            // Only distinct items are counted here, so an item bought twice raises its basket
            // count by one.
            while( iIt.hasNext())
            {
                m_pMB.incrementBasket( iIt.next());
            }
        }
    }
}
