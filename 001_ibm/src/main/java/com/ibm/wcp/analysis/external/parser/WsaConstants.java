/*
 * Holds integer codes, as compile-time constants, that tag parsed resource tokens by field, by
 * protocol state and by resource type. The class has no state or methods; callers compare token
 * tags against these values. The values are static final primitives, so the compiler copies them
 * into the classes that use them. Changing one therefore needs those classes recompiled too.
 */
package com.ibm.wcp.analysis.external.parser;

/**
 * This class provides, via constants, the Field IDs (FIDs), protocol types (PRTs) 
 * and resource return types (RTYPEs) used with the parsed resource tokens.
 */
public class WsaConstants
{
    private static final String COPYRIGHT =	"....";
    
    /**
     * Field codes run from 0 through 29 here, one per field of a parsed entry. Each value must
     * stay unique among the field codes so that a tag maps to exactly one field.
     */
    public static final int FID_IPADDRESS                 =  0;
    public static final int FID_RESOURCE_STEM             =  1;
    public static final int FID_RESOURCE_QUERY            =  2;
    public static final int FID_RETURN_CODE               =  3;
    public static final int FID_REFERRAL                  =  4;
    public static final int FID_AGENT                     =  5;
    public static final int FID_COOKIE                    =  6;
    public static final int FID_ENTIRE_STREAM             =  7;
    public static final int FID_USERID                    =  8;
    public static final int FID_DATE                      =  9;
    public static final int FID_TIME                      = 10;
    public static final int FID_TIMEZONE                  = 11;
    public static final int FID_METHOD                    = 12;
    public static final int FID_RESOURCE_COMBINED         = 13;
    public static final int FID_RESOURCE_FUNCTION_TYPE    = 14;
    public static final int FID_BYTE_COUNT                = 15;
    public static final int FID_KEY_VALUE_PAIR            = 16;
    public static final int FID_TIMETAKEN                 = 17;
    public static final int FID_CONNECTION_RESET_INDICATOR= 18;
    public static final int FID_NESTED_OBJECT_COUNT       = 19;
    public static final int FID_JSP_ENABLED               = 20;
    public static final int FID_COOKIE_AVAILABLE          = 21;        
    public static final int FID_RID                       = 22;
    public static final int FID_RID_SERIAL_NUMBER         = 23;
    public static final int FID_SESSION_ID                = 24;
    public static final int FID_APP_ID                    = 25;
    public static final int FID_REQ_ID                    = 26;    
    public static final int FID_HTTP_DATA                 = 27;
    public static final int FID_APP_DATA                  = 28;
    public static final int FID_SIMPLE_KEY_VALUE_PAIR     = 29;
    
    /**
     * Set apart at 99, outside the field ranges. It shares its value with PRT_UNKNOWN, so which
     * group a value belongs to must be known from where it is used.
     */
    public static final int FID_IGNORE                    = 99;      

    /*
     * Unlike the FID_RESOURCE_* set above, the stems below are split
     * into their protocol, host and resource parts.
     */
    public static final int FID_DATETIME                  = 31;      

    /**
     * The resource and referral stems each take three consecutive codes in the order protocol,
     * host, resource, and the referral query follows at 38.
     */
    public static final int FID_RESOURCE_STEM_PROTOCOL    = 32;      
    public static final int FID_RESOURCE_STEM_HOST        = 33;      
    public static final int FID_RESOURCE_STEM_RESOURCE    = 34;      
    public static final int FID_REFERRAL_STEM_PROTOCOL    = 35;      
    public static final int FID_REFERRAL_STEM_HOST        = 36;      
    public static final int FID_REFERRAL_STEM_RESOURCE    = 37;      
    public static final int FID_REFERRAL_QUERY            = 38;   
    
    /**
     * The internal referral set repeats the same protocol, host, resource and query order at 39 to
     * 42.
     */
    public static final int FID_INTERNAL_REFERRAL_STEM_PROTOCOL    = 39;      
    public static final int FID_INTERNAL_REFERRAL_STEM_HOST        = 40;      
    public static final int FID_INTERNAL_REFERRAL_STEM_RESOURCE    = 41;      
    public static final int FID_INTERNAL_REFERRAL_QUERY            = 42;      

    public static final int FID_RESOURCE_TOKEN_OBJ                 = 43;

    public static final int FID_PRIVACY_ID                         = 44;      
    
    /*
     * Protocol types
     */
    public static final int PRT_INCOMPLETE_CLOSED     = 1;
    /**
     * Protocol codes overlap field codes numerically (2 is also FID_RESOURCE_QUERY), so they mean
     * something only where a protocol value is expected.
     */
    public static final int PRT_COMPLETE_CLOSED       = 2;
    public static final int PRT_COMPLETE_ALIVE        = 3;
    public static final int PRT_UNKNOWN               = 99;
    /*
     * Resource types of the requested resource
     */
    public static final int RTYPE_UNKNOWN             = 0;
    /**
     * Unlike PRT_UNKNOWN at 99, the unknown resource type is 0, so code testing for an unknown
     * value must use the constant of the matching group.
     */
    public static final int RTYPE_IMAGE               = 1;
    public static final int RTYPE_PAGE                = 2;
}
