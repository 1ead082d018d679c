package com.ibm.websphere.personalization;

/** 
 * Sample RuleExit implementation that prints the rule trigger, the request and the
 * results to standard output.
 */
public class RuleExitSample implements RuleExit 
{

    /** 
     * <b>Reserved for Wcs, not intended for public use.</b>
     */
    private static final String copyright = "Licensed Materials - Property of Sample Vendor\n\n5724-B88\n\n\u00a9 Copyright Sample Vendor  2001, 2002";

   /** 
     * Prints the trigger and request details; requests of user 000330 are run as user 000010. 
     * @param contentSpot  Rule trigger.
     * @param requestContext  Request context
     */    
    public void aboutToExecuteRule(RuleTrigger contentSpot, RequestContext requestContext) 
    {
    // Writes to standard output only; nothing is logged or returned.
    System.out.println("RuleExitSample.aboutToExecuteRule("+contentSpot.getRuleName() +")");
        System.out.println("   campaign:"+contentSpot.getCampaignName());
        System.out.println("   requestUser:"+requestContext.getRequestUsername());
        System.out.println("   requestDate:"+requestContext.getRequestDate());
        System.out.println("   RemoteHost:"+requestContext.getRemoteHost());
        // getRequestUsername must return non-null here, because equals is called on its result.
        if ( requestContext.getRequestUsername().equals("000330")) {
        System.out.println("   !! changing user 000330 to 000010");
            // Alters the context object passed in, which the caller keeps holding after this exit
            // returns.
            requestContext.setRequestUsername("000010");
            System.out.println("   requestUser:"+requestContext.getRequestUsername());
        }
    }
    
    /** 
     * Prints the results of the rule and returns them unchanged. 
     * @param contentSpot  Rule trigger.
     * @param requestContext  The context of the request.
     * @param originalResults  The results of the rule.
     * @return Object[]  The original results.
     */
    public Object[] getFilteredResults(RuleTrigger contentSpot, RequestContext requestContext, Object[] originalResults) 
    {
    System.out.println("RuleExitSample.getFilteredResults(Object[]) - results are:");
    // originalResults must not be null. An empty array prints only the header line.
    for (int i=0;i<originalResults.length;i++) System.out.println("i="+i+" content:"+originalResults[i]);
        // Returns the same array it received, so no result is filtered out.
        return originalResults;
    }
    
    /**
     * Prints the results of the rule and returns them unchanged.
     * @param contentSpot  Rule trigger.
     * @param requestContext  Request context
     * @param originalResults  The results of the rule.
     * @return  The original results.
     */
    public String[] getFilteredResults(RuleTrigger contentSpot, RequestContext requestContext, String[] originalResults) 
    {
    System.out.println("RuleExitSample.getFilteredResults(String[]) - results are:");
    // Same output as the Object[] variant, used when the rule returns strings.
    for (int i=0;i<originalResults.length;i++) System.out.println("i="+i+" content:"+originalResults[i]);
        return originalResults;
    }
}
