/*
 * Loads one shopper's purchased items from the database and hands them out as a single basket of
 * integer item IDs. The constructor runs the market basket's basket query for the shopper and
 * keeps the rows. hasMoreElements and nextElement then yield at most one basket, which nextElement
 * builds by passing every row through getItemID. A row is read either as a plain integer ID in its
 * first field or, when custom product IDs are on, as delimited field text that the database maps
 * to an item ID.
 */
package com.ibm.wcp.runtime.feedback.lm.tools.mrkbasket;

import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRowSet;
import com.ibm.wcp.runtime.feedback.lm.util.IntList;

/**
 * An iterator for shopping baskets.  Use it to iterate through each basket
 */
public class ShoppingBasketIterator  extends IntList
{
    private MarketBasket m_pMB; 
    private int m_lBaskets;
    /**
     * Rows returned by the basket query; each row becomes one entry in the basket.
     */
    private PrefRowSet m_data = new PrefRowSet();
    private String     m_strDelimiter;
    
    ShoppingBasketIterator( MarketBasket pMB, PrefField  shopperID )
    {
        m_pMB     = pMB;
        m_lBaskets = 0;
        m_strDelimiter = "-";
        m_pMB.getDB().getFields( pMB.getBasketSQL(), pMB.getBasketParams(shopperID), m_data );
        // if we have any items at all, there has to be just one basket.. 
        m_lBaskets = ( m_data.getSize() != 0) ? 1:0;
        // custom delimeter for product-id mapping
        m_strDelimiter = m_pMB.getDB().getStringConfigValue(
                                          "db.applic.custom.item.map.Delimiter");
       
    }
    public boolean hasMoreElements()
    {
        // There is at most one basket, so this turns false after a single nextElement call.
        return m_lBaskets > 0;
    }
                                                                                
    public IntList  nextElement()
    {
        m_lBaskets--;
        int i;
        IntList  pBasket = new IntList();
                                                                                
        pBasket.ensureCapacity( m_data.getSize());
                                                                                
        for ( i= 0; i < m_data.getSize(); i++)
        {
            // Get the product ID
            pBasket.add(getItemID(m_data.getRow(i)));
        }
        return pBasket;
                                                                                
    }
                                                                                
    /**
     * With custom IDs, the fields are joined in order by the configured delimiter and the combined
     * text is looked up, passing the delimiter's first character; otherwise the first field's int
     * is the ID.
     */
    public int getItemID(PrefRow  prodID )
    {
        if ( m_pMB.isCustomProductID())
        {
            String strID = "";
            Integer iItemID = null;
            for (int i = 0; i < prodID.getSize(); i++)
            {
                PrefField fld = prodID.getField(i);
                fld.getStringValue(); // handles type conversion
                if ( i != 0)
                   strID += m_strDelimiter;
                strID += fld;
            }
            iItemID = m_pMB.getDB().getLPSItemID(strID,
                                                 m_strDelimiter.charAt(0),
                                                 false);
            return iItemID.intValue();
        }
        else
        {
            // Normal Product ID
            return prodID.getField(0).getIntValue();
        }
    }
                                                                                
}
