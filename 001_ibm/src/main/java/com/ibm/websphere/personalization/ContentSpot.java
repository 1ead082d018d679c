package com.ibm.websphere.personalization;

public class ContentSpot extends RuleTrigger {

    /**
     * Leaves the name unset until setContentSpotName or the other constructor supplies one.
     */
    public ContentSpot() {

    };

    public ContentSpot(String contentSpotName) {
        super(contentSpotName);
    }

    public String getContentSpotName() {

        return super.getContentSpotName();

    }

    public void setContentSpotName(String contentSpotName) {

        // The name is passed to setDisplayName, not to a separate content spot setter.
        super.setDisplayName(contentSpotName);

    }

    /**
     * Retrieves the content that is bound to the content spot. Returns array of enumerated objects.
     * 
     * @return  Array containing results of the trigger.
     */
    public Object[] getRuleContent() throws Throwable {

        return super.getRuleResults();

    }

    /**
     * Retrieves a single item from the array of content that is bound to the content spot.
     * @param which  The index of the object from the array of results.
     * @return  The item from the array of results.
     */
    public Object getRuleContent(int which) throws ArrayIndexOutOfBoundsException, Throwable {

        // The index must fall within the results; the method declares
        // ArrayIndexOutOfBoundsException for any other index.
        return super.getRuleResults(which);

    }

}
