package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;

import java.util.Map;

/*
 * For use with custom rule actions, which are implemented by a Java class
 * that implements ICustomAction.
 *
 */
public class CustomActionInterpreter extends PznXMLInterpreter {
  private static final String copyright =
    "Licensed Materials - Property of IBM\n\n" +
    "5724-B88\n\n" +
    "\u00a9 Copyright IBM Corp.  2001, 2002";

  public ICustomAction customAction;

  /*
  * Evaluates the Custom Action rule action and run the specified java class
  */
  public Object[] evaluateXML(RequestContext persContext, Map originalParams, Map params) throws PersonalizationException {
    // Delegates entirely to the action instance created in init.
    return customAction.runRule();
  }

  /*
   * Initialize the rule interpreter, then instantiate and initialize the custom action class
   */
  public void init(String userDefinedData) throws PersonalizationException {
    // customImpl is read only after the parent init has run.
    super.init(userDefinedData);

    try {
      // The named class needs a public no-argument constructor and must implement ICustomAction.
      // Any failure goes to handleException.
      customAction = (ICustomAction)Class.forName(customImpl).newInstance();
      customAction.initializeRuleParameters();
    }
    catch (Exception e) {
      handleException(e, "CustomActionInterpreter", null);
    }
  }
}
