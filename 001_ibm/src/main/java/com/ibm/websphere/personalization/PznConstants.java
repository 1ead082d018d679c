package com.ibm.websphere.personalization;

/**
 * Constants shared by the personalization components and content manager providers.
 */

public class PznConstants {
    
    /**
     * Standard property name: <tt>pzn/cmNodeType</tt><br>
     * Standard property type: <tt>java.lang.String</tt><br>
     * 
     * <p>This property is used by the content manager provider to specify the cm node 
     * type that will be associated with a PZN resource collection.
     */

    public static final String PZN_RESOURCE_COLLECTION_CM_TYPE_PROPERTY = "pzn/cmNodeType";
}
