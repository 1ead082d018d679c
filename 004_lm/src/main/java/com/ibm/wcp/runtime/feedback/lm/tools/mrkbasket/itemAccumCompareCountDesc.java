/*
 * Comparator that orders ItemAccum objects by descending count.
 */
package com.ibm.wcp.runtime.feedback.lm.tools.mrkbasket;

import com.ibm.wcp.runtime.feedback.lm.util.Comparator;

public class itemAccumCompareCountDesc implements Comparator{
    public itemAccumCompareCountDesc(){
    }

    public itemAccumCompareCountDesc(itemAccumCompareCountDesc comp){
    }

    public boolean compare(Object first, Object second){
        if (first instanceof ItemAccum &&
            second instanceof ItemAccum){
            // True only when first's count is strictly larger; equal counts and non-ItemAccum
            // arguments give false.
            return ((ItemAccum)first).getCount() > ((ItemAccum)second).getCount();
        }
        else{
            return false;
        }
    }
}
