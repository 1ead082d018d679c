package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.resources.Resource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Interprets a binding rule (type BindingRule): a profiler (a profiler rule named by a ruleRef,
 * or an inline profilerParams) classifies the request, and the actions bound to that profile run;
 * when no profile is bound, the otherwiseActions run. The alwaysActions run every time, and so do
 * the rules named in binding (a ruleRef) and inlineBinding (more bindingParams). Of the results,
 * those that the excludeActions give are left out and, when there are includeOnlyActions, only
 * those that they give are kept.
 * <pre>
 * &lt;rule type="BindingRule"&gt;&lt;bindingParams&gt;
 *   &lt;profiler&gt;&lt;ruleRef value="rules/visitorClass"/&gt;&lt;/profiler&gt;
 *   &lt;profiles&gt;&lt;profile name="Frequent"&gt;&lt;actions&gt;&lt;actionRef value="rules/frequentNews"/&gt;&lt;/actions&gt;&lt;/profile&gt;&lt;/profiles&gt;
 *   &lt;otherwiseActions&gt;&lt;actionRef value="rules/allNews"/&gt;&lt;/otherwiseActions&gt;
 * &lt;/bindingParams&gt;&lt;/rule&gt;
 * </pre>
 * An action or rule reference gives the path of the rule in its value attribute or its text.
 */
public class PznXMLBindingInterpreter extends PznXMLInterpreter {

    public Object[] evaluateXML(RequestContext persContext, Map originalParams, Map params) throws PersonalizationException {
        return bind(getChildElement(ruleElement, BINDING_PARAMS), params, persContext).toArray();
    }

    private List bind(Element bindingParams, Map params, RequestContext persContext) throws PersonalizationException {
        String profile = null;
        Element profiler = getChildElement(bindingParams, PROFILER);
        Element inlineProfiler = getChildElement(bindingParams, INLINE_PROFILER);
        if (profiler != null) {
            Object[] profiles = runRules(profiler, params, persContext).toArray();
            profile = profiles.length == 0 ? null : String.valueOf(profiles[0]);
        } else if (inlineProfiler != null) {
            profile = new PznXMLProfilerInterpreter().classify(getChildElement(inlineProfiler, PROFILER_PARAMS), params, persContext);
        }
        List results = new ArrayList();
        boolean bound = false;
        for (Iterator it = getChildElements(getChildElement(bindingParams, PROFILES)).iterator(); it.hasNext();) {
            Element p = (Element) it.next();
            if (p.getAttribute(NAME).equals(profile)) {
                results.addAll(runRules(getChildElement(p, ACTIONS), params, persContext));
                bound = true;
            }
        }
        if (!bound) {
            results.addAll(runRules(getChildElement(bindingParams, OTHERWISE_ACTIONS), params, persContext));
        }
        results.addAll(runRules(getChildElement(bindingParams, ALWAYS_ACTIONS), params, persContext));
        results.addAll(runRules(getChildElement(bindingParams, BINDING), params, persContext));
        Element inlineBinding = getChildElement(bindingParams, INLINE_BINDING);
        if (inlineBinding != null) {
            results.addAll(bind(getChildElement(inlineBinding, BINDING_PARAMS), params, persContext));
        }
        Element exclude = getChildElement(bindingParams, EXCLUDE_ACTIONS);
        if (exclude != null) {
            results = filter(results, runRules(exclude, params, persContext), false);
        }
        Element includeOnly = getChildElement(bindingParams, INCLUDE_ONLY_ACTIONS);
        if (includeOnly != null) {
            results = filter(results, runRules(includeOnly, params, persContext), true);
        }
        return results;
    }

    /**
     * @return the results of the rules of the actionRef and ruleRef elements below the element
     */
    private List runRules(Element refs, Map params, RequestContext persContext) throws PersonalizationException {
        List results = new ArrayList();
        for (Iterator it = getChildElements(refs).iterator(); it.hasNext();) {
            Element ref = (Element) it.next();
            if (ref.getTagName().equals(ACTION_REF) || ref.getTagName().equals(RULE_REF)) {
                String path = ref.hasAttribute(VALUE_ATTR) ? ref.getAttribute(VALUE_ATTR) : ref.getTextContent().trim();
                results.addAll(toList(new RuntimeRuleExecutor().runRule(null, path, params, persContext)));
            }
        }
        return results;
    }

    private static List filter(List results, List others, boolean keep) {
        List kept = new ArrayList();
        for (Iterator it = results.iterator(); it.hasNext();) {
            Object result = it.next();
            boolean found = false;
            for (Iterator o = others.iterator(); o.hasNext() && !found;) {
                Object other = o.next();
                found = result instanceof Resource && other instanceof Resource
                        ? String.valueOf(((Resource) result).getId()).equals(((Resource) other).getId()) : result.equals(other);
            }
            if (found == keep) {
                kept.add(result);
            }
        }
        return kept;
    }
}
