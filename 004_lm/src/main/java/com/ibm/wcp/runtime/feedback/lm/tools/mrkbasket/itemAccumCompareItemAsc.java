package com.ibm.wcp.runtime.feedback.lm.tools.mrkbasket;

import com.ibm.wcp.runtime.feedback.lm.util.Comparator;

public class itemAccumCompareItemAsc implements Comparator{
    /**
     * Returns true only when first's item ID is strictly smaller, so the sort is by ascending item
     * ID; equal IDs and non-ItemAccum arguments give false.
     */
    public boolean compare(Object first, Object second){
        if (first instanceof ItemAccum &&
            second instanceof ItemAccum){
            return ((ItemAccum)first).getItemID() < ((ItemAccum)second).getItemID();
        }
        else{
            return false;
        }
    }
}
