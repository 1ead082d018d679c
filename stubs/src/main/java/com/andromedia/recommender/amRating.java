// Stand-in for the rating type of the remote recommender client
// (com.andromedia.recommender.amRating): one item and the value it is rated.
package com.andromedia.recommender;

public class amRating
{
    private int m_itemID;
    private int m_value;

    public amRating()
    {
    }

    public void set(int itemID, int value)
    {
        m_itemID = itemID;
        m_value = value;
    }
}
