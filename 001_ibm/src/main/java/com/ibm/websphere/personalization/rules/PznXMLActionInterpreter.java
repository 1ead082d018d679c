/*
 * Turns a select-action rule into a query on a resource collection's domain and returns the
 * matching resources as an array. evaluateXML reads selectActionParams from ruleElement, which
 * init in the base class must parse first. It builds a Predicate from the actionStatements through
 * the recursive createPredicate, runs the query, then shuffles or sorts the list and cuts it to
 * the limit. resolvePredicate builds the same predicate without a request context. Operand values
 * come from the base class's getOperands and handleValue.
 */
package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.resources.ResourceDomainWrapper;
import com.ibm.websphere.personalization.resources.collections.ResourceCollection;
import com.ibm.websphere.personalization.resources.collections.ResourceCollectionRegistry;
import com.ibm.websphere.query.base.Attribute;
import com.ibm.websphere.query.base.Condition;
import com.ibm.websphere.query.base.Operator;
import com.ibm.websphere.query.base.Predicate;
import com.ibm.websphere.query.base.Query;
import com.ibm.websphere.query.base.QueryException;
import com.ibm.websphere.query.base.Value;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Interprets a select action (type SelectAction): it selects from a resource collection the
 * resources that meet the rule's conditions, orders them and keeps the first ones.
 * <pre>
 * &lt;rule type="SelectAction"&gt;&lt;selectActionParams&gt;
 *   &lt;resourceCollection value="collections/News"/&gt;
 *   &lt;actionStatements&gt;&lt;actionCondition operation="is" propertyName="topic"&gt;&lt;actionOperands&gt;
 *     &lt;value propertyType="dynamic" beanName="pzn.user.collections/Users" propertyName="interest"/&gt;
 *   &lt;/actionOperands&gt;&lt;/actionCondition&gt;&lt;/actionStatements&gt;
 *   &lt;orderStatements orderType="sort"&gt;&lt;sortStatement propertyName="published" sortOrder="descending"/&gt;&lt;/orderStatements&gt;
 *   &lt;limitStatement value="3"/&gt;
 * &lt;/selectActionParams&gt;&lt;/rule&gt;
 * </pre>
 * A condition compares the resource property named by its propertyName with the values of its
 * operands; conditions are grouped as PznXMLInterpreter says. orderType is sort (by the
 * sortStatements, in turn), random or none.
 */
public class PznXMLActionInterpreter extends PznXMLInterpreter {

    /**
     * originalParams is not read here; fire passes the same map as both arguments.
     */
    public Object[] evaluateXML(RequestContext persContext, Map originalParams, Map params) throws PersonalizationException {
        Element selectParams = getChildElement(ruleElement, SELECT_ACTION_PARAMS);
        String collectionName = getText(getChildElement(selectParams, RESOURCE_COLLECTION));
        // A collection missing from the registry and a collection without a domain both end in the
        // same exception below.
        ResourceCollection collection = ResourceCollectionRegistry.getResourceCollection(collectionName, persContext);
        ResourceDomainWrapper domain = collection == null ? null : collection.getResourceDomain(persContext);
        if (domain == null) {
            throw new PersonalizationException("The resource collection was not found: {0}", new String[] { collectionName });
        }
        List resources = new ArrayList();
        try {
            // The collection name also names the query, and createPredicate may return null when
            // the rule has no actionStatements.
            Enumeration found = domain.findResourcesByQuery(new Query(collectionName, createPredicate(params, persContext)), persContext);
            while (found.hasMoreElements()) {
                resources.add(found.nextElement());
            }
        } catch (QueryException e) {
            // When the exception-handling strategy does not rethrow, evaluation goes on with the
            // resources gathered before the failure, which may be none.
            handleException(e, "The resources could not be selected", persContext);
        }
        Element order = getChildElement(selectParams, ORDER_STATEMENTS);
        // Without an orderStatements element nothing is reordered. Any orderType other than random
        // or none, including an empty one, falls through to sorting.
        if (order != null && ORDER_TYPE_RANDOM.equals(order.getAttribute(ORDER_TYPE))) {
            Collections.shuffle(resources);
        } else if (order != null && !ORDER_TYPE_NONE.equals(order.getAttribute(ORDER_TYPE))) {
            PznOrderComparator comparator = new PznOrderComparator();
            // Each child element adds a sort key in document order, so earlier keys take
            // precedence and later ones only break ties.
            for (Iterator it = getChildElements(order).iterator(); it.hasNext();) {
                Element sort = (Element) it.next();
                String property = sort.getAttribute(PROPERTY_NAME);
                // The property becomes a getter name, e.g. published gives getPublished, paired
                // with that element's sortOrder.
                comparator.addCondition("get" + Character.toUpperCase(property.charAt(0)) + property.substring(1), sort.getAttribute(SORT_ORDER));
            }
            try {
                Collections.sort(resources, comparator);
            } catch (IllegalArgumentException e) {
                handleException(e, "The resources could not be sorted", persContext);
            }
        }
        Element limit = getChildElement(selectParams, LIMIT_STATEMENT);
        // Limit 3 with 5 resources keeps the first 3. A limit equal to or above the size keeps
        // them all, so subList is never asked for more than exists.
        if (limit != null && Integer.parseInt(getText(limit)) < resources.size()) {
            resources = resources.subList(0, Integer.parseInt(getText(limit)));
        }
        // toArray copies the elements, so the subList view is not handed out.
        return resources.toArray();
    }

    /**
     * Resolves the rule's conditions into a query predicate, the values of dynamic operands taken
     * from attrValues (keyed beanName.propertyName or beanName).
     */
    public Predicate resolvePredicate(Map attrValues) throws PersonalizationException {
        // With no request context, handleValue returns null for request, session and portlet
        // values and the current date for a date without a value. Dynamic values come from
        // attrValues alone.
        return createPredicate(attrValues, null);
    }

    protected Predicate createPredicate(Map params, RequestContext persContext) throws PersonalizationException {
        Element statements = getChildElement(getChildElement(ruleElement, SELECT_ACTION_PARAMS), ACTION_STATEMENTS);
        // A rule without actionStatements yields a null predicate rather than an empty one.
        return statements == null ? null : createPredicate(statements, params, persContext);
    }

    private Predicate createPredicate(Element group, Map params, RequestContext persContext) throws PersonalizationException {
        // Only type or joins with OR; any other or missing type joins with AND.
        Predicate predicate = new Predicate(OR.equals(group.getAttribute(TYPE)) ? Operator.OR : Operator.AND);
        for (Iterator it = getChildElements(group).iterator(); it.hasNext();) {
            Element e = (Element) it.next();
            // An element without an operation attribute is a nested group, turned into a
            // sub-predicate by recursion.
            if (!e.hasAttribute(OPERATION_ATTR)) {
                predicate.add(createPredicate(e, params, persContext));
                continue;
            }
            String operation = e.getAttribute(OPERATION_ATTR);
            Attribute attribute = new Attribute(e.getAttribute(PROPERTY_NAME));
            List operands = getOperands(e, params, persContext);
            // Single-value operators use only the first operand; with no operands the Value holds
            // null.
            Object value = operands.isEmpty() ? null : operands.get(0);
            if (operation.equals(EVAL_IS) || operation.equals(EVAL_EQUAL)) {
                predicate.add(new Condition(attribute, Operator.EQUAL, new Value(value)));
            } else if (operation.equals(EVAL_ISNOT) || operation.equals(EVAL_NOTEQUAL)) {
                predicate.add(new Condition(attribute, Operator.NOT_EQUAL, new Value(value)));
            } else if (operation.equals(EVAL_LESSTHAN)) {
                predicate.add(new Condition(attribute, Operator.LESS_THAN, new Value(value)));
            } else if (operation.equals(EVAL_LESSTHANOREQUAL)) {
                predicate.add(new Condition(attribute, Operator.LESS_THAN_OR_EQUAL, new Value(value)));
            } else if (operation.equals(EVAL_GREATERTHAN)) {
                predicate.add(new Condition(attribute, Operator.GREATER_THAN, new Value(value)));
            } else if (operation.equals(EVAL_GREATERTHANOREQUAL)) {
                predicate.add(new Condition(attribute, Operator.GREATER_THAN_OR_EQUAL, new Value(value)));
            } else if (operation.equals(EVAL_ISANYOF) || operation.equals(EVAL_ISNOTANYOF)) {
                List values = new ArrayList();
                for (Iterator o = operands.iterator(); o.hasNext();) {
                    // toList flattens collections and arrays, so operands "a" and a list of "b",
                    // "c" give a, b and c, while a null operand adds nothing.
                    values.addAll(toList(o.next()));
                }
                predicate.add(new Condition(attribute, operation.equals(EVAL_ISANYOF) ? Operator.IN : Operator.NOT_IN, new Value(values)));
            } else if (operation.equals(EVAL_ISBETWEEN) || operation.equals(EVAL_ISBETWEENBUTNOTEQUAL)) {
                boolean inclusive = operation.equals(EVAL_ISBETWEEN);
                // Operands 10 and 20 give at least 10 and at most 20 for isBetween, or above 10
                // and below 20 for the not-equal form. A second operand must exist.
                predicate.add(new Predicate(Operator.AND)
                        .add(new Condition(attribute, inclusive ? Operator.GREATER_THAN_OR_EQUAL : Operator.GREATER_THAN, new Value(value)))
                        .add(new Condition(attribute, inclusive ? Operator.LESS_THAN_OR_EQUAL : Operator.LESS_THAN, new Value(operands.get(1)))));
            } else if (operation.equals(EVAL_INCLUDES)) {
                // An includes of sport becomes the pattern %sport%, a substring match.
                predicate.add(new Condition(attribute, Operator.LIKE, new Value("%" + value + "%")));
            } else if (operation.equals(EVAL_ISEMPTY)) {
                // Emptiness maps to a null test with no value. Unlike compare, it does not treat
                // an empty text or collection as empty.
                predicate.add(new Condition(attribute, Operator.IS_NULL, null));
            } else if (operation.equals(EVAL_ISNOTEMPTY)) {
                predicate.add(new Condition(attribute, Operator.IS_NOT_NULL, null));
            } else {
                // Operators that compare accepts but that are not mapped here, such as
                // EVAL_ISINCLUDEDIN, EVAL_INCLUDESANYOF and EVAL_ISALLOF, end here.
                throw new PersonalizationException("The operation cannot select resources: {0}", new String[] { operation });
            }
        }
        return predicate;
    }

    private static String getText(Element e) {
        // A value attribute wins over the element's trimmed text; a missing element gives null.
        return e == null ? null : e.hasAttribute(VALUE_ATTR) ? e.getAttribute(VALUE_ATTR) : e.getTextContent().trim();
    }
}
