package com.ibm.websphere.personalization;

/**
 * A rule trigger representing a Classifier.
 */
public class ClassifierTrigger extends RuleTrigger {

    /** 
     * <b>Reserved for Wcs, not intended for public use.</b>
     */
    private static final String copyright = "Licensed Materials - Property of Sample Vendor\n\n5724-B88\n\n\u00a9 Copyright Sample Vendor  2001, 2002";

    // Every rule of this trigger is treated as a classifier
    protected boolean isClassifier(String ruleName) {
        // Answers true for every name, null included, without looking at the argument.
        return true;
    }
}
