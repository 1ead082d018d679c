/*
 * Applies an update rule to one resource. evaluateXML takes the first value of the resource
 * element and checks the optional condition. For each updateOperation, in document order, it reads
 * the property with getProperty, computes the new value in update and writes it back through
 * setProperty. setProperty finds a public one-argument setter by reflection and converts the value
 * to that setter's parameter type.
 */
package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Interprets an update action (type UpdateAction): when its updateActionCondition holds (or it
 * has none), each updateOperation changes the property named by its propertyName on the resource
 * given by the resource element, by the value of its operand.
 * <pre>
 * &lt;rule type="UpdateAction"&gt;&lt;updateActionParams&gt;
 *   &lt;resource&gt;&lt;value propertyType="dynamic" beanName="pzn.user.collections/Users"/&gt;&lt;/resource&gt;
 *   &lt;updateOperation operation="incrementBy" propertyName="visits"&gt;&lt;operand&gt;&lt;value value="1"/&gt;&lt;/operand&gt;&lt;/updateOperation&gt;
 * &lt;/updateActionParams&gt;&lt;/rule&gt;
 * </pre>
 * Operations: setTo, prepend and append (texts, or multi-valued properties), remove (a value
 * from a multi-valued property, or a text from a text), removeAll (clears the property), and
 * incrementBy, decrementBy, multiplyBy and divideBy (numbers).
 */
public class PznXMLUpdateInterpreter extends PznXMLInterpreter {

    /**
     * @return the updated resource alone in the array, or an empty array
     */
    public Object[] evaluateXML(RequestContext persContext, Map originalParams, Map params) throws PersonalizationException {
        Element updateParams = getChildElement(ruleElement, UPDATE_ACTION_PARAMS);
        List resources = getOperands(getChildElement(updateParams, RESOURCE), params, persContext);
        // Only the first value counts; no value at all gives an empty result below.
        Object resource = resources.isEmpty() ? null : resources.get(0);
        Element condition = getChildElement(updateParams, UPDATE_ACTION_CONDITION);
        // Nothing is changed when there is no resource or the condition fails.
        if (resource == null || (condition != null && !evaluateCondition(condition, params, persContext))) {
            return new Object[0];
        }
        // Each operation reads the property again after the earlier ones have been written, so
        // several operations on one property build on each other.
        for (Iterator it = getChildElements(updateParams).iterator(); it.hasNext();) {
            Element op = (Element) it.next();
            if (op.getTagName().equals(UPDATE_OPERATION)) {
                List operands = getOperands(op, params, persContext);
                String property = op.getAttribute(PROPERTY_NAME);
                Object current = getProperty(resource, property);
                // Only the first operand is used; an operation without one passes null.
                setProperty(resource, property, update(op.getAttribute(OPERATION_ATTR), current, operands.isEmpty() ? null : operands.get(0)));
            }
        }
        return new Object[] { resource };
    }

    private static Object update(String operation, Object current, Object operand) throws PersonalizationException {
        if (operation.equals(EVAL_SETTO)) {
            return operand;
        } else if (operation.equals(EVAL_REMOVEALL)) {
            return null;
        } else if (operation.equals(EVAL_INCREMENTBY) || operation.equals(EVAL_DECREMENTBY)
                || operation.equals(EVAL_MULTIPLYBY) || operation.equals(EVAL_DIVIDEBY)) {
            // An unset property counts as 0, so incrementBy 1 on it gives 1.0; dividing by 0
            // follows double arithmetic (Infinity, or NaN for 0/0).
            double a = current == null ? 0 : toNumber(current);
            double b = toNumber(operand);
            // The result is always a Double, e.g. 3 incrementBy 2 gives 5.0; setProperty truncates
            // it back for an int or long setter.
            return new Double(operation.equals(EVAL_INCREMENTBY) ? a + b : operation.equals(EVAL_DECREMENTBY) ? a - b
                    : operation.equals(EVAL_MULTIPLYBY) ? a * b : a / b);
        } else if (current instanceof String || (current == null && !(operand instanceof List))) {
            // Text path, taken for a String current value, or an unset one with a non-List
            // operand; null counts as empty, so append "b" to "a" gives "ab" and remove "x" from
            // "axbx" gives "ab".
            String text = current == null ? "" : (String) current;
            String value = operand == null ? "" : operand.toString();
            return operation.equals(EVAL_PREPEND) ? value + text : operation.equals(EVAL_APPEND) ? text + value
                    : operation.equals(EVAL_REMOVE) ? text.replace(value, "") : unknown(operation);
        }
        // List path: the list from toList is changed and returned, e.g. append "c" to ["a","b"]
        // gives ["a","b","c"]; remove drops every element equal to one in the operand.
        List values = toList(current);
        if (operation.equals(EVAL_PREPEND)) {
            values.addAll(0, toList(operand));
        } else if (operation.equals(EVAL_APPEND)) {
            values.addAll(toList(operand));
        } else if (operation.equals(EVAL_REMOVE)) {
            values.removeAll(toList(operand));
        } else {
            // This throws, so an unknown operation never returns a value.
            unknown(operation);
        }
        return values;
    }

    /**
     * Declared to return Object so it can stand in the text branch's conditional expression; it
     * always throws.
     */
    private static Object unknown(String operation) throws PersonalizationException {
        throw new PersonalizationException("Unknown update operation: {0}", new String[] { operation });
    }

    /**
     * Sets the value through the bean's setter, converted to the setter's type.
     */
    private static void setProperty(Object bean, String name, Object value) throws PersonalizationException {
        // E.g. visits gives setVisits; the name needs at least one character for charAt(0).
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        Method[] methods = bean.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            // The first match in getMethods order is used, inherited public methods included.
            if (methods[i].getName().equals(setter) && methods[i].getParameterTypes().length == 1) {
                Class type = methods[i].getParameterTypes()[0];
                Object arg = value;
                // Numbers go through toNumber and are truncated for integer types, so 4.7 becomes
                // 4; a null value skips these conversions.
                if (value != null && (type == int.class || type == Integer.class)) {
                    arg = new Integer((int) toNumber(value));
                } else if (value != null && (type == long.class || type == Long.class)) {
                    arg = new Long((long) toNumber(value));
                } else if (value != null && (type == double.class || type == Double.class)) {
                    arg = new Double(toNumber(value));
                } else if (type == String[].class) {
                    // A String[] setter gets the values of toList even when the value is null.
                    arg = (String[]) toList(value).toArray(new String[0]);
                } else if (value != null && type == String.class) {
                    arg = value.toString();
                }
                try {
                    methods[i].invoke(bean, new Object[] { arg });
                    return;
                } catch (Exception e) {
                    // Any failure of the call, such as an argument the setter rejects, becomes a
                    // PersonalizationException.
                    throw new PersonalizationException("The property " + name + " could not be set", e);
                }
            }
        }
        throw new PersonalizationException("No property " + name + " to set on " + bean.getClass().getName());
    }
}
