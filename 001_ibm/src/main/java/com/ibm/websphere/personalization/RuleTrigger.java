package com.ibm.websphere.personalization;

import com.ibm.websphere.personalization.campaigns.Campaigns;
import com.ibm.websphere.personalization.campaigns.CampaignsFinderRuntime;
import com.ibm.websphere.personalization.campaigns.web.RuleMappings;
import com.ibm.websphere.personalization.context.PersonalizationContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.rules.PznXMLProfilerInterpreter;
import com.ibm.websphere.personalization.rules.RuntimeRuleExecutor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;

/**
 * A bean that runs the rule mapped to a content spot for a request. The page names the spot
 * (the display name), gives the request (setRequest) and asks for the results (getRuleResults).
 * <br><br>
 * The rule is chosen among the spot's mappings active at the request date: those of the active
 * campaign that comes first by priority (campaigns of equal priority in a random order weighted by
 * their split), else the spot's default mappings; among the chosen campaign's mappings, one at
 * random weighted by its split. The rule exit named by rulesEngine.defaultRuleExit is called
 * before the rule runs and filters its results.
 */
public class RuleTrigger implements Serializable {

    private static final Logger log = LogFactory.getLog(RuleTrigger.class);

    /**
     * The campaign CampaignsHome gives the default mappings of each spot.
     */
    public static final String DEFAULT_CAMPAIGN_NAME = "DEFAULT RULE MAPPING";

    private static final Random random = new Random();

    protected String displayName;
    protected String scopeId = "";
    protected String ruleName;
    protected String campaignName;
    protected transient RequestContext context;
    protected transient Object[] results;

    public RuleTrigger() {
    }

    public RuleTrigger(String name) {
        setDisplayName(name);
    }

    public String getContentSpotName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public String getScopeId() {
        return scopeId;
    }

    public void setScopeId(String scopeId) {
        this.scopeId = scopeId == null ? "" : scopeId;
    }

    /**
     * @return the path of the rule that ran last, or null
     */
    public String getRuleName() {
        return ruleName;
    }

    /**
     * @return the campaign whose mapping chose the rule that ran last, or null
     */
    public String getCampaignName() {
        return campaignName;
    }

    public void setContext(RequestContext context) {
        this.context = context;
    }

    public void setRequest(PznRequestObjectInterface roi) {
        setContext(PersonalizationContext.getRequestContext(roi, this));
    }

    public void setRequest(HttpServletRequest sr) {
        setRequest(new HttpServletRequestObjectWrapper(sr));
    }

    /**
     * Runs the rule mapped to the spot for the request given before.
     *
     * @return the rule's results (an empty array when no rule is mapped); a String array when the
     *         rule is a classifier
     */
    public Object[] getRuleResults() throws Throwable {
        final String methodName = "getRuleResults";
        if (log.isEntryExitEnabled()) {
            log.entering(RuleTrigger.class.getName(), methodName, displayName);
        }
        if (context == null) {
            throw new PersonalizationException("No request was given to the rule trigger {0}", new String[] { displayName });
        }
        ruleName = null;
        campaignName = null;
        results = new Object[0];
        chooseRule();
        RuleExit exit = getRuleExit();
        if (ruleName != null) {
            if (exit != null) {
                exit.aboutToExecuteRule(this, context);
            }
            AbstractRuleExecutor executor = RuleMitigator.getInstance(context);
            if (executor != null) {
                Map ruleInput = new HashMap();
                ruleInput.put("ibmpzn:scopeId", scopeId);
                Object result = executor.fire(context, ruleInput, ruleName);
                results = result == null ? new Object[0] : result instanceof Object[] ? (Object[]) result : new Object[] { result };
            }
        }
        if (ruleName != null && isClassifier(ruleName)) {
            String[] classes = new String[results.length];
            for (int i = 0; i < results.length; i++) {
                classes[i] = String.valueOf(results[i]);
            }
            results = exit == null ? classes : exit.getFilteredResults(this, context, classes);
        } else if (exit != null) {
            results = exit.getFilteredResults(this, context, results);
        }
        if (log.isEntryExitEnabled()) {
            log.exiting(RuleTrigger.class.getName(), methodName, results);
        }
        return results;
    }

    /**
     * @return one of the results, running the rule first if it has not run
     * @throws ArrayIndexOutOfBoundsException for an index outside the results
     */
    public Object getRuleResults(int which) throws Throwable {
        if (results == null) {
            getRuleResults();
        }
        return results[which];
    }

    /**
     * @return whether the rule classifies the request (a profiler rule)
     */
    protected boolean isClassifier(String ruleName) {
        try {
            return new RuntimeRuleExecutor().getInterpreter(null, ruleName, null, context) instanceof PznXMLProfilerInterpreter;
        } catch (PersonalizationException e) {
            return false;
        }
    }

    /**
     * Sets ruleName and campaignName from the spot's mappings, or leaves them null.
     */
    protected void chooseRule() {
        CampaignsFinderRuntime finder = new CampaignsFinderRuntime();
        Campaigns[] campaigns = finder.findActiveCampaignsByStateAndTime(scopeId, context.getRequestDate(), context);
        List mappings = finder.findRuleMappingsBySpotAndTime(scopeId, displayName, context.getRequestDate(), context);
        for (int i = 0; campaigns != null && i < campaigns.length && ruleName == null; i++) {
            if (campaigns[i] == null) {
                continue;
            }
            String name = campaigns[i].getCampaignName();
            List candidates = new ArrayList();
            int splitTotal = 0;
            for (Iterator it = mappings.iterator(); it.hasNext();) {
                RuleMappings mapping = (RuleMappings) it.next();
                if (DEFAULT_CAMPAIGN_NAME.equals(name) ? mapping.isDefault() : name.equals(mapping.getCampaignName()) && !mapping.isDefault()) {
                    candidates.add(mapping);
                    splitTotal += Math.max(0, mapping.getMappingSplit());
                }
            }
            if (candidates.isEmpty()) {
                continue;
            }
            RuleMappings chosen = (RuleMappings) candidates.get(0);
            int pick = splitTotal > 0 ? random.nextInt(splitTotal) : 0;
            for (Iterator it = candidates.iterator(); it.hasNext() && splitTotal > 0;) {
                RuleMappings mapping = (RuleMappings) it.next();
                pick -= Math.max(0, mapping.getMappingSplit());
                if (pick < 0) {
                    chosen = mapping;
                    break;
                }
            }
            ruleName = chosen.getRuleContextId();
            campaignName = name;
        }
        if (log.isDebugEnabled()) {
            log.debug("chooseRule", "rule chosen", new Object[] { displayName, campaignName, ruleName });
        }
    }

    /**
     * @return a new exit of the class named by rulesEngine.defaultRuleExit, or null
     */
    protected RuleExit getRuleExit() throws PersonalizationException {
        String exitClass = PersConfig.getString(PersConfig.DEFAULT_RULE_EXIT_KEY);
        if (exitClass == null || exitClass.trim().length() == 0) {
            return null;
        }
        try {
            return (RuleExit) Class.forName(exitClass.trim()).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new PersonalizationException("The rule exit could not be made: {0}", new String[] { exitClass }, e);
        }
    }
}
