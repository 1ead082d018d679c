/*
 * Sends an email as the action of a personalization rule, using the parameters stored under the
 * rule's emailParams element. evaluateXML builds an EmailRequest from the rule's contextId
 * attribute and the requesting user's name. It walks each child element of emailParams and routes
 * it by tag name to the recipient, from, subject or body setter, then sends the request. Each
 * setter resolves its value from a nested value element through handleValue. Failures go to the
 * inherited handleException, and the action returns null rather than result objects.
 */
package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.rules.email.EmailRequest;

import java.util.Map;

import javax.mail.internet.AddressException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The PznXMLEmailInterpreter is used to create and send Email requests as 
 * result of the personalization event.  The Email Parameters defined using the rule
 * editor are used to create the EmailRequest object.
 *
 * 
 */
public class PznXMLEmailInterpreter extends PznXMLInterpreter {
  private static final String copyright =
    "Licensed Materials - Property of IBM\n\n" +
    "5724-B88\n\n" +
    "\u00a9 Copyright IBM Corp.  2001, 2002";

  private static final Logger log = LogFactory.getLog(PznXMLEmailInterpreter.class);

  /*
   * Evaluates the EMail rule action, creates an EMailRequest object from the
   * rule's email parameters and sends it
   */
  public Object[] evaluateXML(RequestContext persContext, Map originalParams, Map params)
  throws PersonalizationException
  {
  	String methodName = "evaluateXML";
  	
  	if (log.isEntryExitEnabled() == true)
  	{
  		log.entering(PznXMLEmailInterpreter.class.getName(), "evaluateXML");
  	}

    String eReqCtxtId = null;
    String userId = null;
    

    try {

      // ruleElement is inherited state that must already hold the parsed rule; under the DOM API a
      // missing contextId attribute gives an empty string.
      eReqCtxtId = ruleElement.getAttribute("contextId");
      userId = getCurrentUserId(persContext);
      EmailRequest emailRequest = new EmailRequest(eReqCtxtId, userId);

      // If the rule has no emailParams child this is null, and the following call then fails
      // inside the Throwable catch, so the error reaches handleException.
      Element emailParams = getDOMChildElement(ruleElement, "emailParams");

      // The rule-editor map params is what the setters receive as originalParams and pass on to
      // handleValue.
      setEmailRequestAttributes(getDOMChildElements(emailParams), emailRequest, params, persContext);
      // Sent only after the loop over parameter elements has finished, so every recognised
      // parameter is applied first.
      emailRequest.send();
      
      if (log.isDebugEnabled() == true)
      {
      	log.debug("evaluateXML", "sent email successfully", new Object[] {eReqCtxtId, userId});
      }
    }
    catch (Throwable t) {
      // Catching Throwable sends send failures and runtime errors alike to handleException with
      // one message.
      handleException(t, "Error Sending Email", persContext);
    }

	if (log.isEntryExitEnabled() == true)
	{
		log.exiting(PznXMLEmailInterpreter.class.getName(), "evaluateXML");
	}	  
    // The email is the whole effect of this action, so there are no result objects to return.
    return null;
  }

  /*
   * Returns the current personalization user id at runtime
   */
  private String getCurrentUserId(RequestContext persContext) throws PersonalizationException
  {
    // The user id given to EmailRequest is the request's user name.
    return persContext.getRequestUsername();
  }

 

  /**
   * Return the DOMChild for Node n of type childType with tag name childTagName
   */
  public Element getDOMChild(Node n, short childType, String childTagName)
  {
    NodeList cs = n.getChildNodes();
    // Scans direct children only, in document order, and returns the first one whose node type and
    // tag name both match; null when none match.
    for (int i=0;i<cs.getLength();i++) {
      Node nextn = cs.item(i);
      if (nextn.getNodeType()==childType &&
          ((Element) nextn).getTagName().equals(childTagName))
        return (Element) nextn;
    }
    return null;
  }

  /**
   * Return the DOMChild Element for Node n with tag name childTagName
   */
  public Element getDOMChildElement(Node n, String childTagName)
  {
    return getDOMChild(n, Node.ELEMENT_NODE, childTagName);
  }

  /**
   * Return the DOMChild Elements for Node n
   */
  public java.util.ArrayList getDOMChildElements(Node n)
  {
    return getDOMChildren(n, Node.ELEMENT_NODE);
  }

  /**
   * Return the DOMChildren for Node n
   */
  public java.util.ArrayList getDOMChildren(Node n, short childType)
  {
    java.util.ArrayList v = new java.util.ArrayList();
    NodeList cs = n.getChildNodes();
    // Keeps document order and direct children only; with ELEMENT_NODE, text and comment nodes
    // such as whitespace between tags are dropped.
    for (int i=0;i<cs.getLength();i++) {
      Node nextn = cs.item(i);
      if (nextn.getNodeType()==childType) {
        v.add(nextn);
      }
    }
    return v;
  }

  /**
   * Set the email request attributes using the set of parameters pairs
   */
  private void setEmailRequestAttributes(
                                        java.util.ArrayList emailParams, EmailRequest emailRequest, Map originalParams, RequestContext persContext)
  throws PersonalizationException
  {
  	String methodName = "setEmailRequestAttributes";
  	
  	if (log.isEntryExitEnabled() == true)
  	{
  		log.entering(PznXMLEmailInterpreter.class.getName(), "setEmailRequestAttributes");
  	}
  	
    // Tag names other than the four below are skipped without error; recipient may appear several
    // times, and each occurrence adds one address.
    for (int i=0;i<emailParams.size();i++) {
      Element param = (Element)(emailParams.get(i));
      String paramName = param.getTagName();

      if (paramName.equals("recipient"))
        addEmailRecipient(param, emailRequest, originalParams, persContext);

      else if (paramName.equals("from"))
        setFrom(param, emailRequest, originalParams, persContext);

      else if (paramName.equals("subject"))
        setSubject(param, emailRequest, originalParams, persContext);

      else if (paramName.equals("bodyURI"))
        setBodyURI(param, emailRequest, originalParams, persContext);

    }
    
    if (log.isEntryExitEnabled() == true)
    {
    	log.exiting(PznXMLEmailInterpreter.class.getName(), "setEmailRequestAttributes");
    }
  }
  
  private void addEmailRecipient(Element param, EmailRequest emailRequest, Map originalParams, RequestContext persContext) throws PersonalizationException
  {
  	String methodName = "addEmailRecipient";
  	
  	if (log.isEntryExitEnabled() == true)
  	{
  		log.entering(PznXMLEmailInterpreter.class.getName(), "addEmailRecipient");
  	}  	
  	
    // The recipient type is held in an attribute that is also named recipient, on the same
    // element.
    String recipientType = param.getAttribute("recipient");
    

    // recipient type codes: 0 = to, 1 = cc, 2 = bcc
    int emailRequestRecipientType = 0;

    Element value = getDOMChildElement(param, "value");
    // The address is whatever handleValue yields for the nested value element, cast to String.
    String recipientEmailAddress = (String)(handleValue(value, originalParams, persContext));

    // Any value other than to, cc or bcc, including an empty attribute, keeps the default 0 and is
    // sent as a to recipient; for example, bcc gives 2.
    if (recipientType.equals("to"))
      emailRequestRecipientType = 0;
    else if (recipientType.equals("cc"))
      emailRequestRecipientType = 1;
    else if (recipientType.equals("bcc"))
      emailRequestRecipientType = 2;

    try {
      emailRequest.addRecipient(recipientEmailAddress, emailRequestRecipientType);
    } catch (AddressException e) {
      // Only AddressException is caught here; any other exception from addRecipient propagates to
      // evaluateXML's Throwable catch.
      handleException(e, "Invalid recipient email address", persContext);
    }
    
    if (log.isEntryExitEnabled() == true)
    {
    	log.exiting(PznXMLEmailInterpreter.class.getName(), "addEmailRecipient");
    }
  }

  /*
   *  Set "from" email address
   *
   */
  private void setFrom(
                      Element param, EmailRequest emailRequest, Map originalParams, RequestContext persContext)
  throws PersonalizationException
  {
  	String methodName = "setFrom";
  	
  	if (log.isEntryExitEnabled() == true)
  	{
  		log.entering(PznXMLEmailInterpreter.class.getName(), "setFrom");
  	}
    Element value = getDOMChildElement(param, "value");
    String fromEmailAddress = (String)(handleValue(value, originalParams, persContext));

    try {
      // Unlike the recipient case, every Throwable from setFrom is passed to handleException here.
      emailRequest.setFrom(fromEmailAddress);
    } catch (Throwable e) {
      handleException(e, "Invalid from e-mail address", persContext);
    }
    
    if (log.isEntryExitEnabled() == true)
    {
    	log.exiting(PznXMLEmailInterpreter.class.getName(), "setFrom");
    }
  }

  /*
   *  Set "subject" title
   *
   */
  private void setSubject(
                         Element param, EmailRequest emailRequest, Map originalParams, RequestContext persContext)
  throws PersonalizationException
  {
  	String methodName = "setSubject";
  	
  	if (log.isEntryExitEnabled() == true)
  	{
  		log.entering(PznXMLEmailInterpreter.class.getName(), "setSubject");
  	}  	
  	
    Element value = getDOMChildElement(param, "value");
    String subjectValue = (String)(handleValue(value, originalParams, persContext));
    // There is no local handling here; any failure propagates to evaluateXML's Throwable catch.
    emailRequest.setSubject(subjectValue);
    
    if (log.isEntryExitEnabled() == true)
    {
    	log.exiting(PznXMLEmailInterpreter.class.getName(), "setSubject");
    } 
  }

  /*
   *  Set the body URI
   *
   */
  private void setBodyURI(
                         Element param, EmailRequest emailRequest, Map originalParams, RequestContext persContext)
  throws PersonalizationException
  {
  	String methodName = "setBodyURI";
  	
  	if (log.isEntryExitEnabled() == true)
  	{
  		log.entering(PznXMLEmailInterpreter.class.getName(), "setBodyURI");
  	}  	
  	
    Element value = getDOMChildElement(param, "value");
    String bodyURIValue = (String)(handleValue(value, originalParams, persContext));
    try {
      // A failure here reaches handleException with an empty message string.
      emailRequest.setBodyURL(bodyURIValue);
    } catch (Throwable e) {
      handleException(e, "", persContext);
    }
    
    if (log.isEntryExitEnabled() == true)
    {
    	log.exiting(PznXMLEmailInterpreter.class.getName(), "setBodyURI");
    } 
  }
}
