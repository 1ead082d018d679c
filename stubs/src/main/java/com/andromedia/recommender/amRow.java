// Stand-in for the row type of the remote recommender client (com.andromedia.recommender.amRow):
// the field values of one row, in order.
package com.andromedia.recommender;

import java.util.ArrayList;

public class amRow extends ArrayList
{
    public amRow()
    {
    }

    /**
     * The value of field i (0-based).
     */
    public Object getField(int i)
    {
        return get(i);
    }
}
