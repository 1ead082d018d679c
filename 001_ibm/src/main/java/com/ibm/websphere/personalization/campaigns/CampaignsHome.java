/*
 * Reads campaigns from the content repository whose window covers a pair of compare dates, and
 * turns each matching node into a CampaignValue. The finder builds an XPath-style query on the
 * campaign node type and runs it through the workspace's QueryManager. It fills an array that
 * opens with a shared default campaign, followed by one value per result node from createCampaign.
 * On a repository error it returns null or the entries read so far.
 */
package com.ibm.websphere.personalization.campaigns;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.utils.SysCmUtility;
import com.ibm.websphere.query.callbacks.XPathDateFormatter;

import java.util.Date;

import javax.jcr.Node;
import javax.jcr.PathNotFoundException;
import javax.jcr.RepositoryException;
import javax.jcr.Workspace;
import javax.jcr.query.InvalidQueryException;
import javax.jcr.query.Query;
import javax.jcr.query.QueryManager;
import javax.jcr.query.QueryResultIterator;
import javax.jcr.query.UnsupportedQueryLanguageException;

/**
 * Helper class that reads campaigns from the content repository.
 */
public class CampaignsHome {
    private static final Logger log = LogFactory.getLog(CampaignsHome.class);
	/**
	 * Its window runs from the epoch to Long.MAX_VALUE, so it passes any date filter, and its
	 * Integer.MAX_VALUE priority puts it last under an ascending priority sort.
	 */
	private static final Campaigns NORMAL_VIEW_CAMPAIGN = new CampaignValue("DEFAULT RULE MAPPING", Integer.MAX_VALUE, 0, new Date(0), new Date(Long.MAX_VALUE));
	
    /**
     * Matches nodes with start at or before startCompareTime and stop after stopCompareTime; with
     * one date D for both, start 10 and stop 20 pass for D 15 because 10 <= 15 and 20 > 15.
     */
    public static Campaigns[] findCampaignsByStateScopeIdAndTime(java.lang.String campaignState, java.util.Date startCompareTime, java.util.Date stopCompareTime, RequestContext context) {

        final String methodName = "findCampaignsByStateScopeIdAndTime";

        // Return variable
        Campaigns[] campaigns = null;
    
        // Execute Query
        Workspace workspace = SysCmUtility.getInstance().getWorkspace(context);
        
        QueryManager queryManager;
        Query campaignsQuery = null;
        try {
            queryManager = workspace.getQueryManager();
            
            
            String startDateFormatted = XPathDateFormatter.getInstance().format(startCompareTime);
            String stopDateFormatted = XPathDateFormatter.getInstance().format(stopCompareTime);
            
            StringBuffer strQuery = new StringBuffer("//element(*, ");

            // Node name: {namespace}campaign
            strQuery.append("ibmpznnt:campaign");
            
            // Add predicates
            strQuery.append(")[");
            // Start is compared with <= but stop with strict >, so a campaign whose stop equals
            // the bound is left out.
            strQuery.append("@ibmpzn:start <= \"").append(startDateFormatted);
            strQuery.append("\" and @ibmpzn:stop > \"").append(stopDateFormatted);
            strQuery.append("\" ]");
             
            String queryString = strQuery.toString();
            if (log.isDebugEnabled()) {
                log.debug(methodName, "query", queryString);
            }

            campaignsQuery = queryManager.createQuery(
                    queryString,
                    1);
            
            QueryResultIterator iterNodes= campaignsQuery.execute();                
            int size = (int) iterNodes.getSize();
            if (log.isDebugEnabled()) {
                log.debug(methodName, "found campaigns="+size);
            }
            
            // the default campaign always comes first
            campaigns = new Campaigns[size+1];
            campaigns[0] = NORMAL_VIEW_CAMPAIGN;  
            for (int i = 0; i < size; i++)
            {
                Node campaignNode = iterNodes.nextQueryResult().getNode();
                
                // Result i goes to slot i+1 because slot 0 already holds the default; slots fill
                // strictly in order, which the trimming below relies on.
                campaigns[i+1] = createCampaign(campaignNode);
            }
            
            return campaigns; 

       } catch (UnsupportedQueryLanguageException e) {
            e.printStackTrace();
        } catch (InvalidQueryException e) {
            e.printStackTrace();
        } catch (RepositoryException e) {
            // Also catches PathNotFoundException from createCampaign, so one node missing a
            // property ends the loop and the partial array is returned.
            e.printStackTrace();
        }        
            
		// Reached only after a repository exception. This is null if the exception came before the
		// array was allocated, otherwise the campaigns read before the error, without null slots.
		if (campaigns == null) {
			return null;
		}
		// The first null marks where reading stopped; with size 3 and a failure on the second
		// node, [default, c1, null, null] gives filled 2 and a two-element result.
		int filled = 0;
		while (filled < campaigns.length && campaigns[filled] != null) {
			filled++;
		}
		Campaigns[] result = new Campaigns[filled];
		System.arraycopy(campaigns, 0, result, 0, filled);
		return result;
    }
    
    /**
     * Create a CampaignValue from the information contained in the provided 
     * Campaign jcr item.
     * 
     * @param campaign The Campaign jcr item
     * @return a CampaignValue
     * @throws PathNotFoundException
     * @throws RepositoryException
     */
    public static Campaigns createCampaign(Node campaign) 
        throws PathNotFoundException, RepositoryException 
    {
        // The node path becomes the campaign name and therefore its CampaignsKey, so campaign
        // equality follows the path.
        String name = campaign.getPath();
        int priority = (int) campaign.getProperty("ibmpzn:priority").getLong();
        int split = (int)campaign.getProperty("ibmpzn:split").getLong(); 
        // The value is discarded, but a node without this property still throws
        // PathNotFoundException here.
        campaign.getProperty("ibmcm:description").getString();  
        Date start = new Date(campaign.getProperty("ibmpzn:start").getDate().getTimeInMillis());
        Date stop = new Date(campaign.getProperty("ibmpzn:stop").getDate().getTimeInMillis());

        return new CampaignValue(name, priority, split, start, stop);
    }
}
