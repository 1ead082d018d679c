package com.ibm.websphere.personalization.rules;

import com.ibm.wcp.runtime.util.RuntimeUtils;
import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.context.PersonalizationContext;

import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Base of the rule interpreters that read the rule XML written by the rule editor (see
 * XMLConstants): it parses the rule, resolves the rule's values and evaluates its conditions.
 * <br>
 * A value element (value) takes its value by its propertyType: fixed (or none) gives the value
 * attribute or the element's text; requestParameter, requestAttribute, session and portlet read
 * the request's item named by propertyName; date gives the date in the value attribute
 * (yyyy-MM-dd), or the request date; dynamic gives the fire parameter beanName.propertyName, or
 * else the property propertyName of the bean found under beanName in the fire parameters or in the
 * request context (e.g. pzn.user.collections/Users), or the bean itself.
 * <br>
 * A condition is an element with an operation attribute (one of the EVAL_ operators) whose
 * operands (the value and quantifiable elements below it) are compared: the first with the rest.
 * Any other element groups the conditions below it, joined by its type attribute (and, the
 * default, or or).
 */
public abstract class PznXMLInterpreter implements PznRuleInterpreter, XMLConstants {

    /**
     * The root element of the rule.
     */
    protected Element ruleElement;

    /**
     * The class named in the rule's customImpl attribute, or null.
     */
    protected String customImpl;

    public void init(String userDefinedData) throws PersonalizationException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            ruleElement = factory.newDocumentBuilder().parse(new InputSource(new StringReader(userDefinedData))).getDocumentElement();
        } catch (Exception e) {
            throw new PersonalizationException("The rule XML could not be read", e);
        }
        customImpl = ruleElement.hasAttribute(CUSTOM_IMPL) ? ruleElement.getAttribute(CUSTOM_IMPL) : null;
    }

    /**
     * @param ruleActionData the RequestContext of the request
     */
    public Object fire(Object ruleActionData, Map params) throws PersonalizationException {
        return evaluateXML((RequestContext) ruleActionData, params, params);
    }

    /**
     * Reports the failure as the strategy of rulesEngine.exceptionHandling says, as LmLogApi does:
     * ignore, or logMessage, logStackTrace or logMessageAndStackTrace to stderr or stdout; and
     * rethrows it as a PersonalizationException only where the strategy ends in _rethrow.
     */
    protected void handleException(Throwable t, String msg, RequestContext persContext) throws PersonalizationException {
        String strategy = RuntimeUtils.getRuntimeExceptionHandlingScheme();
        PrintStream out = strategy.indexOf("_stdout") >= 0 ? System.out : System.err;
        if (strategy.startsWith("logMessage")) {
            out.println(msg + ": " + t.getMessage());
        }
        if (strategy.indexOf("StackTrace") >= 0) {
            t.printStackTrace(out);
        }
        if (!strategy.endsWith("_rethrow")) {
            return;
        }
        if (t instanceof PersonalizationException) {
            throw (PersonalizationException) t;
        }
        throw new PersonalizationException(msg, t);
    }

    /**
     * @return the value of a value element (see the class comment); null for a null element
     */
    protected Object handleValue(Element value, Map params, RequestContext persContext) throws PersonalizationException {
        if (value == null) {
            return null;
        }
        String type = value.getAttribute(PROPERTY_TYPE);
        String name = value.getAttribute(PROPERTY_NAME);
        if (type.length() == 0 || type.equals(PROP_TYPE_FIXED)) {
            return value.hasAttribute(VALUE_ATTR) ? value.getAttribute(VALUE_ATTR) : value.getTextContent().trim();
        } else if (type.equals(PROP_TYPE_DATE)) {
            try {
                return value.hasAttribute(VALUE_ATTR) ? new SimpleDateFormat("yyyy-MM-dd").parse(value.getAttribute(VALUE_ATTR))
                        : persContext == null ? new Date() : persContext.getRequestDate();
            } catch (java.text.ParseException e) {
                throw new PersonalizationException("Not a date: " + value.getAttribute(VALUE_ATTR), e);
            }
        } else if (persContext != null && type.equals(PROP_TYPE_REQUEST_PARAM)) {
            return persContext.getRequestParameter(name);
        } else if (persContext != null && type.equals(PROP_TYPE_REQUEST_ATTRIBUTE)) {
            return persContext.getRequestAttribute(name);
        } else if (persContext != null && type.equals(PROP_TYPE_SESSION)) {
            return persContext.getSessionAttribute(name);
        } else if (persContext instanceof PersonalizationContext && type.equals(PROP_TYPE_PORTLET)) {
            return ((PersonalizationContext) persContext).getPortletAttribute(name);
        } else if (type.equals(PROP_TYPE_DYNAMIC)) {
            String beanName = value.getAttribute(BEAN_NAME);
            if (params != null && params.containsKey(beanName + "." + name)) {
                return params.get(beanName + "." + name);
            }
            Object bean = params == null ? null : params.get(beanName);
            if (bean == null && persContext instanceof PersonalizationContext) {
                bean = ((PersonalizationContext) persContext).get(beanName);
            }
            return name.length() == 0 ? bean : getProperty(bean, name);
        }
        return null;
    }

    /**
     * @return the value of the bean's property (getter or Map entry); null for a null bean
     */
    protected static Object getProperty(Object bean, String name) throws PersonalizationException {
        if (bean == null) {
            return null;
        }
        if (bean instanceof Map) {
            return ((Map) bean).get(name);
        }
        String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        try {
            Method getter;
            try {
                getter = bean.getClass().getMethod("get" + suffix, new Class[0]);
            } catch (NoSuchMethodException e) {
                getter = bean.getClass().getMethod("is" + suffix, new Class[0]);
            }
            return getter.invoke(bean, new Object[0]);
        } catch (Exception e) {
            throw new PersonalizationException("No property " + name + " on " + bean.getClass().getName(), e);
        }
    }

    /**
     * @return the child elements of the node, in document order
     */
    protected static List getChildElements(Node node) {
        List children = new ArrayList();
        for (Node c = node == null ? null : node.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == Node.ELEMENT_NODE) {
                children.add(c);
            }
        }
        return children;
    }

    /**
     * @return the first child element of the node with that tag, or null
     */
    protected static Element getChildElement(Node node, String tagName) {
        for (Iterator it = getChildElements(node).iterator(); it.hasNext();) {
            Element e = (Element) it.next();
            if (e.getTagName().equals(tagName)) {
                return e;
            }
        }
        return null;
    }

    /**
     * @return the values of the operands below the element: value elements, and quantifiable
     *         elements whose arithmetic attribute adds, subtracts, multiplies or divides the values
     *         below them, or counts them (count)
     */
    protected List getOperands(Element element, Map params, RequestContext persContext) throws PersonalizationException {
        List operands = new ArrayList();
        for (Iterator it = getChildElements(element).iterator(); it.hasNext();) {
            Element e = (Element) it.next();
            if (e.getTagName().equals(VALUE)) {
                operands.add(handleValue(e, params, persContext));
            } else if (e.getTagName().equals(QUANTIFIABLE)) {
                operands.add(quantify(e.getAttribute(ARITHMETIC), getOperands(e, params, persContext)));
            } else {
                operands.addAll(getOperands(e, params, persContext));
            }
        }
        return operands;
    }

    private static Object quantify(String arithmetic, List values) throws PersonalizationException {
        if (arithmetic.equals(ARITHMETIC_COUNT)) {
            return new Double(values.size() == 1 ? toList(values.get(0)).size() : values.size());
        }
        if (arithmetic.length() == 0 || arithmetic.equals(ARITHMETIC_NONE)) {
            return values.isEmpty() ? null : values.get(0);
        }
        double result = 0;
        for (int i = 0; i < values.size(); i++) {
            double d = toNumber(values.get(i));
            result = i == 0 ? d : arithmetic.equals(ARITHMETIC_ADD) ? result + d : arithmetic.equals(ARITHMETIC_SUBTRACT) ? result - d
                    : arithmetic.equals(ARITHMETIC_MULTIPLY) ? result * d : result / d;
        }
        return new Double(result);
    }

    /**
     * @return whether the condition (or group of conditions) holds
     */
    protected boolean evaluateCondition(Element condition, Map params, RequestContext persContext) throws PersonalizationException {
        if (condition.hasAttribute(OPERATION_ATTR)) {
            List operands = getOperands(condition, params, persContext);
            if (operands.isEmpty()) {
                throw new PersonalizationException("A condition has no operands: " + condition.getAttribute(OPERATION_ATTR));
            }
            return compare(condition.getAttribute(OPERATION_ATTR), operands.get(0), operands.subList(1, operands.size()));
        }
        boolean or = OR.equals(condition.getAttribute(TYPE));
        boolean result = !or;
        for (Iterator it = getChildElements(condition).iterator(); it.hasNext();) {
            Element e = (Element) it.next();
            if (e.getTagName().equals(VALUE) || e.getTagName().equals(QUANTIFIABLE)) {
                continue;
            }
            boolean holds = evaluateCondition(e, params, persContext);
            result = or ? result || holds : result && holds;
        }
        return result;
    }

    /**
     * Compares the left operand with the right ones by one of the EVAL_ operators. Numbers (and
     * texts that are numbers, when compared with a number) compare by value, dates by time, other
     * values by their text; a multi-valued operand is a collection or an array.
     *
     * @throws UnsupportedComparisonException when an order is asked of values that have none
     */
    protected static boolean compare(String operation, Object left, List rights) throws PersonalizationException {
        Object right = rights.isEmpty() ? null : rights.get(0);
        if (operation.equals(EVAL_IS) || operation.equals(EVAL_EQUAL)) {
            return order(left, right) == 0;
        } else if (operation.equals(EVAL_ISNOT) || operation.equals(EVAL_NOTEQUAL)) {
            return order(left, right) != 0;
        } else if (operation.equals(EVAL_LESSTHAN)) {
            return order(left, right) < 0;
        } else if (operation.equals(EVAL_GREATERTHAN)) {
            return order(left, right) > 0;
        } else if (operation.equals(EVAL_LESSTHANOREQUAL)) {
            return order(left, right) <= 0;
        } else if (operation.equals(EVAL_GREATERTHANOREQUAL)) {
            return order(left, right) >= 0;
        } else if (operation.equals(EVAL_ISBETWEEN)) {
            return order(left, right) >= 0 && order(left, rights.get(1)) <= 0;
        } else if (operation.equals(EVAL_ISBETWEENBUTNOTEQUAL)) {
            return order(left, right) > 0 && order(left, rights.get(1)) < 0;
        } else if (operation.equals(EVAL_ISANYOF) || operation.equals(EVAL_ISNOTANYOF)) {
            boolean any = contains(flatten(rights), left);
            return operation.equals(EVAL_ISANYOF) ? any : !any;
        } else if (operation.equals(EVAL_ISINCLUDEDIN)) {
            return contains(toList(right), left);
        } else if (operation.equals(EVAL_INCLUDES)) {
            return left instanceof String && right != null ? ((String) left).indexOf(right.toString()) != -1 : contains(toList(left), right);
        } else if (operation.equals(EVAL_INCLUDESANYOF) || operation.equals(EVAL_ISALLOF)) {
            List values = toList(left);
            List wanted = flatten(rights);
            int found = 0;
            for (Iterator it = wanted.iterator(); it.hasNext();) {
                found += contains(values, it.next()) ? 1 : 0;
            }
            return operation.equals(EVAL_INCLUDESANYOF) ? found > 0 : found == wanted.size();
        } else if (operation.equals(EVAL_ISEMPTY) || operation.equals(EVAL_ISNOTEMPTY)) {
            boolean empty = left == null || toList(left).isEmpty() || left.toString().length() == 0;
            return operation.equals(EVAL_ISEMPTY) ? empty : !empty;
        }
        throw new PersonalizationException("Unknown operation: " + operation);
    }

    /**
     * @return negative, zero or positive as left is before, equal to or after right
     */
    protected static int order(Object left, Object right) throws PersonalizationException {
        if (left == null || right == null) {
            return left == right ? 0 : left == null ? -1 : 1;
        }
        if (left instanceof Number || right instanceof Number) {
            try {
                return Double.compare(toNumber(left), toNumber(right));
            } catch (PersonalizationException e) {
                throw new UnsupportedComparisonException(left, right, e);
            }
        }
        if (left instanceof Date || right instanceof Date) {
            if (!(left instanceof Date && right instanceof Date)) {
                throw new UnsupportedComparisonException(left, right);
            }
            return ((Date) left).compareTo((Date) right);
        }
        if (left instanceof Boolean || right instanceof Boolean) {
            return Boolean.valueOf(left.toString()).compareTo(Boolean.valueOf(right.toString()));
        }
        if (left.getClass().isArray() || left instanceof Collection || right.getClass().isArray() || right instanceof Collection) {
            throw new UnsupportedComparisonException(left, right);
        }
        return left.toString().compareTo(right.toString());
    }

    protected static double toNumber(Object value) throws PersonalizationException {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            throw new PersonalizationException("Not a number: " + value, e);
        }
    }

    /**
     * @return the values of a collection or array, the value alone, or nothing for null
     */
    protected static List toList(Object value) {
        if (value == null) {
            return new ArrayList();
        } else if (value instanceof Collection) {
            return new ArrayList((Collection) value);
        } else if (value.getClass().isArray()) {
            List list = new ArrayList();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
            return list;
        }
        return new ArrayList(Arrays.asList(new Object[] { value }));
    }

    private static List flatten(List values) {
        List all = new ArrayList();
        for (Iterator it = values.iterator(); it.hasNext();) {
            all.addAll(toList(it.next()));
        }
        return all;
    }

    private static boolean contains(List values, Object wanted) throws PersonalizationException {
        for (Iterator it = values.iterator(); it.hasNext();) {
            if (order(it.next(), wanted) == 0) {
                return true;
            }
        }
        return false;
    }
}
