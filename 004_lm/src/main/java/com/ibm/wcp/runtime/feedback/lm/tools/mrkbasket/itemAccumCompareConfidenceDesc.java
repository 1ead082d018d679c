/*
 * Comparator that orders ItemAccum objects by descending confidence.
 */
package com.ibm.wcp.runtime.feedback.lm.tools.mrkbasket;

import com.ibm.wcp.runtime.feedback.lm.util.Comparator;

public class itemAccumCompareConfidenceDesc implements Comparator{
    public itemAccumCompareConfidenceDesc(){
    }

    public itemAccumCompareConfidenceDesc(itemAccumCompareConfidenceDesc comp){
    }

    public boolean compare(Object first, Object second){
        if (first instanceof ItemAccum &&
            second instanceof ItemAccum){
            // True only when first's confidence is strictly higher; ties and non-ItemAccum
            // arguments give false.
            return ((ItemAccum)first).getConfidence() > ((ItemAccum)second).getConfidence();
        }
        else{
            return false;
        }
    }
}
