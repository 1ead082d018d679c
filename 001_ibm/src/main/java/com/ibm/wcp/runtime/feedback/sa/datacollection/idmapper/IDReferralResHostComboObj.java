package com.ibm.wcp.runtime.feedback.sa.datacollection.idmapper;

/**
 * A referrer as the web mart stores it: the ids of its referrer host and of
 * its referrer URL.
 */
public class IDReferralResHostComboObj
{
    public long idMappedReferralHost;

    public long idMappedReferralResource;

    public IDReferralResHostComboObj()
    {
    }

    public IDReferralResHostComboObj(long idMappedReferralHost, long idMappedReferralResource)
    {
        this.idMappedReferralHost = idMappedReferralHost;
        this.idMappedReferralResource = idMappedReferralResource;
    }
}
