/*
 * Looks up rule-to-spot mapping nodes in the content repository and turns each into a
 * RuleMappingValue. The finder builds one XPath union query from the spot path and the two
 * formatted dates, and runs it in the workspace obtained for the request context. Each result node
 * goes through createRuleMapping, and only non-null results are kept. A recursive helper walks a
 * node subtree to a depth limit and collects matching nodes through the same conversion.
 */
package com.ibm.websphere.personalization.campaigns.web;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.utils.CmUtility;
import com.ibm.websphere.personalization.utils.SysCmUtility;
import com.ibm.websphere.query.callbacks.CmPathUtil;
import com.ibm.websphere.query.callbacks.XPathDateFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.PathNotFoundException;
import javax.jcr.RepositoryException;
import javax.jcr.Workspace;
import javax.jcr.query.InvalidQueryException;
import javax.jcr.query.Query;
import javax.jcr.query.QueryManager;
import javax.jcr.query.QueryResultIterator;
import javax.jcr.query.UnsupportedQueryLanguageException;

public class RuleMappingsHome
{
	private static final Logger log = LogFactory.getLog(RuleMappingsHome.class);

	/**
	 * Finds the rule mappings of a spot that are active in the given time range.
	 * 
	 * @return the mappings found, or null if the query failed
	 */
	public static RuleMappings[] findRuleMappingsByStateSpotScopeIdAndDate(String spotName, java.util.Date startCompareTime, java.util.Date stopCompareTime, RequestContext requestContext)
	{
		String methodName = "findRuleMappingsByStateSpotScopeIdAndDate";
		// Stays null unless the query runs to completion, so every caught repository failure ends
		// in a null return rather than an empty array.
		RuleMappings[] mappings = null;
		
		Workspace defaultWorkspace = SysCmUtility.getInstance().getWorkspace(requestContext);
		QueryManager manager = defaultWorkspace.getQueryManager();
		Query query = null;
		
		XPathDateFormatter xpdf = XPathDateFormatter.getInstance();
		// Both bounds are turned into strings here, before the try block, and are embedded as
		// quoted literals in the query below.
		String query_start = xpdf.format(startCompareTime);
		String query_stop = xpdf.format(stopCompareTime);
		try
		{
			spotName = CmPathUtil.normalizePath(spotName);
			// quotes inside the XPath string literal are escaped by doubling them
			String quotedSpotName = spotName == null ? null : spotName.replace("\"", "\"\"");
			
			// mappings of the spot active in the time range, plus the mappings stored below the spot node
			String statement = "//element(*, ibmpznnt:ruleSpotMapping) [" + "@ibmpzn:contentSpotPath = \"" + quotedSpotName + "\" and " + "@ibmpzn:start <= \"" + query_start + "\" and @ibmpzn:stop > \"" + query_stop + "\" ]" + " | /" + CmPathUtil.xmlEncodePath(spotName) + "/element(*, ibmpznnt:ruleSpotMapping)";

			if (log.isDebugEnabled())
			{
				log.debug(methodName, statement);
			}			

			query = manager.createQuery(statement, 1);
			QueryResultIterator iterNodes = query.execute();			
			
			// The iterator's reported size drives the loop, so exactly that many results are read
			// with nextQueryResult.
			int size = (int) iterNodes.getSize();
			
			if (log.isDebugEnabled()) 
			{
				log.debug(methodName, "found rulemappings=" + size);
			}

			List mappingsList = new ArrayList(size);
			for (int i=0; i<size; i++)
			{
				// createRuleMapping returns null for nodes missing a spot or rule path; those are
				// left out.
				RuleMappings mapping = createRuleMapping(iterNodes.nextQueryResult().getNode());
				if (mapping != null)
					mappingsList.add(mapping);
			}
			// The list holds only converted mappings, so the array can be shorter than the query's
			// result count; with no hits it is empty, not null.
			mappings = (RuleMappings[])mappingsList.toArray(new RuleMappings[mappingsList.size()]);
		}
		catch (UnsupportedQueryLanguageException e)
		{
			e.printStackTrace();
		}
		catch (InvalidQueryException e)
		{
			e.printStackTrace();
		}
		catch (PathNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (RepositoryException e)
		{
			// The more specific repository exceptions are caught above this one; each failure is
			// only printed, leaving mappings null.
			e.printStackTrace();
		}
		return mappings;
	}	
	
	/**
	 * Depth controls recursion: a negative depth never stops, zero stops, and a positive depth is
	 * decremented per level, so depth 1 visits the node and its direct children only, since the
	 * children are called with 0.
	 */
	private static void addNodesToList(Node node, List list, String nodeType, boolean recursive, int depth) 
		throws RepositoryException
	{
		if(node.isNodeType(nodeType))
		{
  			list.add(createRuleMapping(node));
		}
		if((recursive) && (depth < 0 || depth > 0) &&
				node.hasNodes())
		{
		    NodeIterator nodeIterator = node.getNodes();
		    while(nodeIterator.hasNext())
		    {
		    	addNodesToList(nodeIterator.nextNode(), list, nodeType, true, depth - 1);
		    }
		}
		return;
	} 
	
	public static RuleMappings createRuleMapping(Node mappingNode) throws PathNotFoundException, RepositoryException
	{
		RuleMappings ruleMappings = null;
		
		String spotName = CmUtility.getStringPropertyValue(mappingNode, "ibmpzn:contentSpotPath");
		String ruleContextId = CmUtility.getStringPropertyValue(mappingNode, "ibmpzn:rulePath");
		
		if ((null != spotName) && (null != ruleContextId))
		{				
			// Only reached with a non-null spot path, so a mapping is default exactly when that
			// path is empty or whitespace, e.g. "  " gives true.
			boolean isDefault = (null == spotName || spotName.trim().length() == 0);
			
			String ruleMappingId = mappingNode.getPath();
			// The node's own path serves as the mapping id and key, and the parent node's path as
			// the campaign name.
			String campaignName = mappingNode.getParent().getPath();
			
			//spot name and rule context id will be set
			Long mappingSplit = CmUtility.getLongPropertyValue(mappingNode, "ibmpzn:split");
			// A mapping with no split property gets a split of 0.
			int mappingSplitValue = 0;
			if (mappingSplit != null)
			{
				mappingSplitValue = mappingSplit.intValue();
			}
			Date mappingStart = CmUtility.getDatePropertyValue(mappingNode, "ibmpzn:start");
			Date mappingStop = CmUtility.getDatePropertyValue(mappingNode, "ibmpzn:stop");
			
			ruleMappings = new RuleMappingValue(ruleMappingId, campaignName, spotName, ruleContextId, mappingSplitValue, mappingStart, mappingStop, isDefault);
		}
		else if (log.isDebugEnabled())
		{
			log.debug("createRuleMapping", "diregarding empty default mapping", new Object[]{mappingNode.getPath(), mappingNode});
		}

		return ruleMappings;
	}	
}
