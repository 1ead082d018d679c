package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;

import java.util.Map;

/**
 * Rule Interpreter interface.  Valid rule interpreters used within PZN must
 * implement this interface.
 *
 */
public interface PznRuleInterpreter extends java.io.Serializable {


	/**
	 * The init based rule interpreter initialization hook.  The userDefinedData
	 * string denotes String based rule action data.  
	 *
	 * @param String the userDefinedData string
	 * 
	 * @exception com.ibm.websphere.personalization.PersonalizationException A
	 * personalization exception
	 */
	public void init(String userDefinedData) throws PersonalizationException;
  
	/**
	 * The fire method
	 * 
	 * @param java.lang.Object the rule action data object  
	 * @param Map the fire parameters
	 * @return Object the results from the rules evaluation
	 * @exception com.ibm.websphere.personalization.PersonalizationException A
	 * personalization exception
	 */
	public Object fire(Object ruleActionData, Map params) throws PersonalizationException;


	/**
	 * The evalutateXML method
	 * 
	 * @param RequestContext the Request Context
	 * @param java.util.Map the parameters from the personalization invocation
	 * @param java.util.Map the representing the parameters defined by the rule editor
	 * @return Object[] an array of objects to be returned by the personalization runtime
	 * @exception com.ibm.websphere.personalization.PersonalizationException A
	 * personalization exception
	 */
	public Object[] evaluateXML(RequestContext persContext, Map originalParams, Map params) throws PersonalizationException;
}
