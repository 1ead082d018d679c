package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Interprets a profiler rule (type ProfilerRule): it classifies the request into the profile of
 * the first profilerParamsStatement whose conditions hold, else into the profile of the
 * otherwiseProfilerParamsStatement, else into none.
 * <pre>
 * &lt;rule type="ProfilerRule"&gt;&lt;profilerParams&gt;
 *   &lt;profilerParamsStatement profileName="Frequent"&gt;
 *     &lt;profilerStatements&gt;&lt;profilerCondition operation="greaterThan"&gt;&lt;operands&gt;
 *       &lt;value propertyType="dynamic" beanName="pzn.user.collections/Users" propertyName="visits"/&gt;
 *       &lt;value value="10"/&gt;
 *     &lt;/operands&gt;&lt;/profilerCondition&gt;&lt;/profilerStatements&gt;
 *   &lt;/profilerParamsStatement&gt;
 *   &lt;otherwiseProfilerParamsStatement profileName="Newcomer"/&gt;
 * &lt;/profilerParams&gt;&lt;/rule&gt;
 * </pre>
 */
public class PznXMLProfilerInterpreter extends PznXMLInterpreter {

    /**
     * @return the name of the profile, alone in the array, or an empty array
     */
    public Object[] evaluateXML(RequestContext persContext, Map originalParams, Map params) throws PersonalizationException {
        String profile = classify(getChildElement(ruleElement, PROFILER_PARAMS), params, persContext);
        return profile == null ? new String[0] : new String[] { profile };
    }

    /**
     * @return the profile the profilerParams element gives the request, or null
     */
    protected String classify(Element profilerParams, Map params, RequestContext persContext) throws PersonalizationException {
        for (Iterator it = getChildElements(profilerParams).iterator(); it.hasNext();) {
            Element statement = (Element) it.next();
            if (statement.getTagName().equals(OTHERWISE_PROFILER_PARAMS_STATEMENT)
                    || (statement.getTagName().equals(PROFILER_PARAMS_STATEMENT) && evaluateCondition(statement, params, persContext))) {
                return statement.getAttribute(PROFILE_NAME);
            }
        }
        return null;
    }
}
