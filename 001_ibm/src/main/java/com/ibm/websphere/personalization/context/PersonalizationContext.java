/*
 * Builds and serves a per-request personalization context that wraps a request object and answers
 * lookups for the current user, their profile resource, the request date and session data. The
 * static getRequestContext factories pick a wrapper: for a servlet request,
 * PortalEnvironmentHelper first tries to wrap it as a portlet request through reflectively found
 * classes, else a plain HttpServletRequestObjectWrapper is used. Each instance records at
 * construction whether the session holds author-time and preview-state markers, and those flags
 * then steer user-name, profile and date resolution. get(String) routes dotted keys to these
 * resolvers, and most other methods delegate straight to the wrapped request object.
 */
package com.ibm.websphere.personalization.context;

import com.ibm.websphere.personalization.HttpServletRequestObjectWrapper;
import com.ibm.websphere.personalization.PznPortletRequestObjectImplementor;
import com.ibm.websphere.personalization.PznPortletRequestObjectInterface;
import com.ibm.websphere.personalization.PznRequestObjectInterface;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.preview.IPreviewState;
import com.ibm.websphere.personalization.preview.UserProfile;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.resources.ResourceContext;
import com.ibm.websphere.personalization.resources.ResourceDomainWrapper;
import com.ibm.websphere.personalization.resources.collections.ResourceCollection;
import com.ibm.websphere.personalization.resources.collections.ResourceCollectionRegistry;
import com.ibm.websphere.personalization.security.AuthIDTranslator;
import com.ibm.websphere.security.WSSecurityException;
import com.ibm.websphere.security.WSSecurityHelper;
import com.ibm.websphere.security.auth.WSSubject;
import com.ibm.websphere.security.cred.WSCredential;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.CredentialExpiredException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class PersonalizationContext implements RequestContext	{
	
	private static final Logger log = LogFactory.getLog(PersonalizationContext.class);

    private static final String copyright = "Licensed Materials - Property of Acme Corp.\n\n5724-B88\n\n\u00a9 Copyright Acme Corp.  2001, 2002";
		
	protected static boolean traceEnabled = false;
    protected static Class contextCacheClass;
    protected static Class previewStateCacheClass;
    protected static Method getPreviewContextMethod;	
    protected static Method getPreviewStateMethod;
    protected static Method updatePreviewStateMethod;
	/**
	 * True only when the pzn.ispreviewserver system property is present and equals "true" ignoring
	 * case; it is read once when the class loads.
	 */
	protected static boolean isPreviewServer = (System.getProperty("pzn.ispreviewserver") != null) && (System.getProperty("pzn.ispreviewserver").equalsIgnoreCase(Boolean.TRUE.toString()));

 
    /**
     * Caches the resolved user name for this context, so getProfileId runs at most once unless
     * preview mode supplies a name or setRequestUsername presets it.
     */
    protected String requestUserName = null;
    protected PznRequestObjectInterface requestObject;
	/**
	 * Set only by the portlet constructor; when null the portlet-attribute methods return null or
	 * false or do nothing.
	 */
	protected PznPortletRequestObjectInterface portletRequestObject;
    protected Object triggerBean;
    protected Date requestDate;
    protected Resource previewUserResource;
    protected boolean previewMode = false;
    protected boolean authorTime = false;
	/**
	 * Declared but not read by any method in this class.
	 */
	private static final String ANONYMOUS="anonymous";
		

	protected PersonalizationContext()	{
	}  

	protected PersonalizationContext(PznRequestObjectInterface roi,Object trigger)	{
		initialize(roi,trigger);
	}  

	/**
	 * The portlet reference is kept separately before initialize so the portlet-attribute methods
	 * can reach portlet-only calls, while initialize stores the same object as the general request
	 * object.
	 */
	protected PersonalizationContext(PznPortletRequestObjectInterface proi, Object trigger) {
		this.portletRequestObject = proi;
		initialize(proi, trigger);
	}

	
    /**
     * Both flags are fixed here from the session at construction time, so a preview state added to
     * or removed from the session later is not seen by this context.
     */
    protected void initialize(PznRequestObjectInterface roi,Object trigger)	{
		this.requestObject = roi;
        this.triggerBean = trigger;
		this.requestDate = new Date(System.currentTimeMillis());
		this.authorTime = (requestObject.getSessionAttribute("pzn.authorTime") != null);
		this.previewMode = (requestObject.getSessionAttribute("pzn.previewState") != null);
	}
		
		
	public boolean isPreviewMode()	{
		return previewMode;
	}
	
		
		
	/**
	 * Resolves lazily: the user instance is built only when the session holds a preview state, a
	 * trigger bean was given and the state has a profile; the profile is given the trigger's class
	 * loader first so the instance is created in that loader. If any piece is missing the result
	 * stays null and the lookup is retried on the next call.
	 */
	public Resource getPreviewUserResource() {
		if (previewUserResource == null) {
			IPreviewState previewState = 
				(IPreviewState) this.getSessionAttribute("pzn.previewState");
			if (previewState != null && triggerBean != null) {
				UserProfile up = previewState.getUserProfile();
				if (up != null) {
					up.setInstanceClassLoader(triggerBean.getClass().getClassLoader());
					previewUserResource = (Resource) up.getUserInstance();
				}
			}
		}
		return previewUserResource;
	}
		
		
					
		
	/**
	 * Dispatches on key prefixes, and order matters because "pzn.userName" also starts with
	 * "pzn.user". The text after a prefix plus one separator character is the argument, e.g.
	 * "pzn.userName.Users" gives getTranslatedUsername("Users"), "pzn.user.Users" gives
	 * getProfile_rc("Users") and "pzn.ss.cart" gives session attribute "cart". Unknown keys return
	 * null after a debug message.
	 */
	public Object get(String key)	{
		final String methodName = "get";
		
		if (log.isEntryExitEnabled())  {
			log.entering(ResourceDomainWrapper.class.getName(), methodName, new Object[] { key });
		}
		Object returnValue = null;		
		
		if  (key == null) {
			throw new RuntimeException("Key cannot be null");
		} else if ((isPreviewMode() && key.startsWith("pzn.userName")) || key.equals("pzn.userName")) {
			returnValue = this.getRequestUsername();
		} else if (key.startsWith("pzn.userName")) {
			returnValue = this.getTranslatedUsername(key.substring("pzn.userName".length()+1));
		} else if (key.startsWith("pzn.user")) {
			returnValue = this.getProfile_rc(key.substring("pzn.user".length()+1));
		} else if (key.startsWith("pzn.requestDate")) {
			returnValue = this.getRequestDate();
		} else if (key.startsWith("pzn.ss")) {
			String propKey = key.substring("pzn.ss".length()+1);
			returnValue = this.getSessionAttribute(propKey);	
		} else if (key.equals("pzn.browser")) {
			returnValue = this.getSessionAttribute("com.ibm.websphere.personalization.util.BrowserCapability");
		} else {
			if (log.isDebugEnabled())  {
				log.debug(methodName, "invalid key="+ key);
			} 
		}
		
		if (log.isEntryExitEnabled())  {
			log.exiting(ResourceDomainWrapper.class.getName(), methodName, returnValue);
		}
		
		return returnValue;
	}
		
		
		
		
	public PznRequestObjectInterface getRequestObject()	{
		return requestObject;
	}

		
    /**
     * Builds a context around a fresh PznPortletRequestObjectImplementor with no trigger bean.
     */
    public static RequestContext getRequestContext() {
		final String methodName = "getNameSpace";
		
		if (log.isEntryExitEnabled())  {
			log.entering(ResourceDomainWrapper.class.getName(), methodName);
		}
		RequestContext context = getRequestContext(new PznPortletRequestObjectImplementor(),null);
		
		if (log.isEntryExitEnabled())  {
			log.exiting(ResourceDomainWrapper.class.getName(), methodName, context);
		}
		return context;
	}  
		
		
    /**
     * Portal wrapping is tried first; a null result, whether because portal classes are absent,
     * the request is not a portlet request or wrapping failed, falls back to a plain servlet
     * wrapper carrying the trigger. The trigger is not passed to the portal path.
     */
    public static RequestContext getRequestContext(HttpServletRequest sr, Object trigger) {
		final String methodName = "getRequestContext";
		if (log.isDebugEnabled())  {
			log.debug("getRequestContext", "HttpServletRequest=" + sr);
		}  

		RequestContext context = null; 
		if ( PortalEnvironmentHelper.isPortalInstalled() ) {
			context = PortalEnvironmentHelper.getRequestContext(sr, null);
			if (log.isDebugEnabled())  {
				log.debug("getRequestContext", "portal request context=" + context);
			}  
		}
		
		if( context == null ) {
			context = getRequestContext(new HttpServletRequestObjectWrapper(sr), trigger);
		}
		return context;
	}  
		
	public static RequestContext getRequestContext(HttpServletRequest sr) {
		return getRequestContext(sr, null);
	}
			
    public static RequestContext getRequestContext(PznRequestObjectInterface roi) {
		final String methodName = "getRequestContext";
		if (log.isDebugEnabled())  {
			log.debug("getRequestContext", "PznRequestObjectInterface=" + roi);
		}  
		return getRequestContext(roi,null);
	}  
	
    public static RequestContext getRequestContext(PznRequestObjectInterface roi,Object trigger) {
		final String methodName = "getRequestContext";
		
		if (log.isEntryExitEnabled())  {
			log.entering(ResourceDomainWrapper.class.getName(), methodName, new Object[] { roi, trigger });
		}
		
		PersonalizationContext pc =  new PersonalizationContext(roi,trigger);
		
		if (log.isEntryExitEnabled())  {
			log.exiting(ResourceDomainWrapper.class.getName(), methodName, pc);
		}
			
		return pc;
	}

	public static RequestContext getRequestContext(PznPortletRequestObjectInterface proi) {
		final String methodName = "getRequestContext";
		if (log.isDebugEnabled())  {
			log.debug("getRequestContext", "PznPortletRequestObjectInterface=" + proi);
		}
	
		return getRequestContext(proi, null);
	}

	public static RequestContext getRequestContext(PznPortletRequestObjectInterface proi, Object trigger) {
		final String methodName = "getRequestContext";
		
		if (log.isEntryExitEnabled())  {
			log.entering(ResourceDomainWrapper.class.getName(), methodName, new Object[] { proi, trigger });
		}
	
		RequestContext pc = new PersonalizationContext(proi, trigger);
	
		if (log.isEntryExitEnabled())  {
			log.exiting(ResourceDomainWrapper.class.getName(), methodName, pc);
		}
						
		return pc;
	}
	
	protected 	String getProfileId()	{
	
		final String methodName = "getProfileId";
		
		String propUser = null;
		
		if (log.isEntryExitEnabled())  {
			log.entering(ResourceDomainWrapper.class.getName(), methodName);
		}  
										
		if ( isPreviewMode() ) {
			Resource previewResource = getPreviewUserResource();
			if(previewResource != null) {
				propUser = previewResource.getId();
			}
			if (log.isDebugEnabled() && propUser!=null)  {
				log.debug(methodName, "got id from preview state");	
			}
		}			

		// get username from the e-mail message if it is available
		if (propUser == null && requestObject.getRemoteHost() != null && requestObject.getRemoteHost().equals("127.0.0.1")) {
			//coming from e-mail server 
			if (propUser == null) {
				propUser = requestObject.getRequestParameter("pzn.emailRecipient");
				if (log.isDebugEnabled() && propUser!=null)  {
					log.debug(methodName, "got id from e-mail parameter");	
				}
			}
		}		
		

		// Check to see if global security is enabled then get userName from the WSSubject
		if (propUser == null && WSSecurityHelper.isGlobalSecurityEnabled()) {
		
			// Find the Subject.
			try {
			Subject subject = WSSubject.getRunAsSubject();
				
				// The run-as subject is preferred; the caller subject is consulted only when no
				// run-as subject exists.
				if (subject == null) {
					try {
						subject = WSSubject.getCallerSubject();
						if (subject != null) {
							if (log.isDebugEnabled()) {
								log.debug(PersonalizationContext.class.getName(), methodName, "got Subject from WSSubject.getCallerSubject");
							}
						}
					} catch (WSSecurityException e) {
						e.printStackTrace();
						if (log.isEntryExitEnabled())  {
							log.exiting(ResourceDomainWrapper.class.getName(), methodName, null);
						}  
						return null;
					}
				} else {
					if (log.isDebugEnabled() && propUser!=null) {
						log.debug(PersonalizationContext.class.getName(), methodName, "got Subject from WSSubject.getRunAsSubject");
					}
				}
								
				// Find the credential
				if (subject != null) {
					final Set    credentialSet      = subject.getPublicCredentials(WSCredential.class);
					final Iterator credentialIter   = credentialSet.iterator();
				
					// Takes the unique security name of the first credential whose expiration time
					// is not earlier than now, e.g. expiration 1000 with current time 999
					// qualifies, 1001 does not; expired credentials are skipped and the loop ends
					// on the first hit.
					while (propUser == null && credentialIter.hasNext() == true) {  			
						final WSCredential wsCredential = (WSCredential) credentialIter.next();

						// Make sure the credential is not expired 
						if (wsCredential.getExpiration() >= System.currentTimeMillis()) {
							propUser = wsCredential.getUniqueSecurityName();
						}
						
					}
					if (log.isDebugEnabled() && propUser!=null)  {
						log.debug(PersonalizationContext.class.getName(), methodName, "got id from WSSubject");	
					}
				}
				
			} catch (CredentialExpiredException e) {
				e.printStackTrace();
				if (log.isEntryExitEnabled())  {
					log.exiting(ResourceDomainWrapper.class.getName(), methodName, null);
				}  
				return null;
			}	catch (WSSecurityException e) {
				e.printStackTrace();
				if (log.isEntryExitEnabled())  {
					log.exiting(ResourceDomainWrapper.class.getName(), methodName, null);
				}  
				return null;
			}
																		
		}

		if (propUser == null)	{
			propUser = (String)requestObject.getRequestAttribute("pzn.userName");
			if (log.isDebugEnabled() && propUser!=null)  {
				log.debug(methodName, "got id from HTTPRequest");	
			}
		}
		if (propUser == null)	{
			propUser = (String)requestObject.getSessionAttribute("pzn.userName");
			if (log.isDebugEnabled() && propUser!=null)  {
				log.debug(methodName, "got id from HTTPSession");	
			}
		}
		if (propUser == null) {
			// Only a request object that also implements the portlet interface can supply a portal
			// user id.
			if (requestObject instanceof PznPortletRequestObjectInterface) {
				propUser = ((PznPortletRequestObjectInterface)requestObject).getPortalUserId();
				if (log.isDebugEnabled() && propUser!=null)  {
					log.debug(methodName, "got id from Portal User");	
				}
			}
		}
		if (propUser == null)	{
			propUser = requestObject.getRemoteUser();
			if (log.isDebugEnabled() && propUser!=null)  {
				log.debug(methodName, "got id from HTTPHeader Remote User");	
			}
		}
		if (propUser == null) {
			Cookie userCookie = requestObject.getCookie("pzn.userName");
			if (userCookie!=null) 	{
				propUser = userCookie.getValue();
			}
			if (log.isDebugEnabled() && propUser!=null)  {
				log.debug(methodName, "got id from cookie");	
			}
		}

		
		if (log.isEntryExitEnabled())  {
			log.exiting(ResourceDomainWrapper.class.getName(), methodName, propUser);
		}  
		return propUser;
	}


	/**
	 * Looks up the named resource collection, translates the request user name for that collection
	 * and fetches the profile by that id from the collection's resource domain. Returns null when
	 * the collection or its domain is not found.
	 */
	protected Resource getProfile_rc(String collName) {
		final String methodName = "getProfile_rc";
		Resource userProfile = null;
		String propUser = null;
		
		if (log.isEntryExitEnabled())  {
			log.entering(ResourceDomainWrapper.class.getName(), methodName, new Object[] { collName } );
		}  
		ResourceCollection rc = ResourceCollectionRegistry.getResourceCollection(collName,this);
	
		if (log.isDebugEnabled())  {
			log.debug(methodName, "got ResourceCollection="+rc);
		}
	
		if (rc != null) {
			ResourceDomainWrapper rd = null;
			propUser = getTranslatedUsername(collName); 				

			rd = rc.getResourceDomain(this);
			if (log.isDebugEnabled())  {
				log.debug(methodName, "got ResourceDomain="+rd);
			}
	
			if (rd != null) {
				userProfile = rd.findById(propUser,this);
			}
		}
	
		if (log.isEntryExitEnabled())  {
			log.exiting(ResourceDomainWrapper.class.getName(), methodName, userProfile);
		}  
		return userProfile;
	}	

	public Object getRequestAttribute(String itemName)	{
		return requestObject.getRequestAttribute(itemName);		
	}
		
	public void setRequestAttribute(String itemName,Object itemValue)	{
		requestObject.setRequestAttribute(itemName,itemValue);		
	}
	public void removeRequestAttribute(String itemName)	{
		requestObject.removeRequestAttribute(itemName);		
	}
	
	/**
	 * Works only for contexts built from a portlet request object; otherwise returns null.
	 */
	public Object getPortletAttribute( String itemName) {
		if (portletRequestObject != null) {
			return portletRequestObject.getPortletAttribute(itemName);
		}
		return null;
	}
	
	/**
	 * Returns false without storing anything when this context has no portlet request object.
	 */
	public boolean setPortletAttribute( String itemName, Object itemValue) {
		if (portletRequestObject != null) {
			return portletRequestObject.setPortletAttribute(itemName,itemValue);
		}
		return false;
	}
	
	public void removePortletAttribute( String itemName) {
		if (portletRequestObject != null) {
			portletRequestObject.removePortletAttribute(itemName);
		}
	}
	
		
		
	public String getRequestParameter(String itemName)	{
		return requestObject.getRequestParameter(itemName);		
	}
	public String getRemoteHost()	{
		return requestObject.getRemoteHost();		
	}
	public String getServerName()	{
		return requestObject.getServerName();
	}
	public boolean setRequestParameter(String itemName,String itemValue)	{
		return requestObject.setRequestParameter(itemName,itemValue);		
	}
		
	public String[]	getRequestParameterValues(String itemName)	{
		return requestObject.getRequestParameterValues(itemName);		
	}
	
	public boolean setRequestParameterValues(String itemName,String[] itemValues)	{
		return requestObject.setRequestParameterValues(itemName,itemValues);		
	}
		
	public Object getSessionAttribute(String itemName)	{
		return requestObject.getSessionAttribute(itemName);		
	}
		
	public boolean setSessionAttribute(String itemName,Object itemValue)	{
		return requestObject.setSessionAttribute(itemName,itemValue);		
	}
		
	public void removeSessionAttribute(String itemName)	{
		 requestObject.removeSessionAttribute(itemName);		
	}
		
	public String getRemoteUser()	{
		return requestObject.getRemoteUser();		
	}
		
	public boolean setRemoteUser(String userName)	{
		return requestObject.setRemoteUser(userName);		
	}

	public Locale getLocale() {
		return requestObject.getLocale();
	}
	
	public boolean setLocale(Locale locale) {
		return requestObject.setLocale(locale);
	}
		
		
	public String  getContextPath()	{
		return requestObject.getContextPath();		
	}
		
	public boolean setContextPath(String contextPath)	{
		return requestObject.setContextPath(contextPath);		
	}
		
	public Cookie[] getCookies()	{
		return requestObject.getCookies();		
	}
		
	public Cookie  getCookie(String cookieName)	{
		return requestObject.getCookie(cookieName);		
	}
		
	public boolean addCookie(Cookie cookie)	{
		return requestObject.addCookie(cookie);		
	}
		
		
	/**
	 * In preview mode the preview state's time is used so content can be previewed as of another
	 * moment; when it is null the date recorded at construction is returned. Outside preview mode
	 * the construction date is always returned.
	 */
	public Date getRequestDate()	{

		final String methodName = "getRequestDate";
		
		if (log.isEntryExitEnabled())  {
			log.entering(ResourceDomainWrapper.class.getName(), methodName);
		}  

		Date rDate = null;
		
		if ( isPreviewMode() ) {
			IPreviewState pState = (IPreviewState) this.getSessionAttribute("pzn.previewState");
			rDate  = pState.getPreviewTime();
		}			

		
		if (rDate == null) {
			rDate = requestDate;
		}
		
		if (log.isEntryExitEnabled())  {
			log.exiting(ResourceDomainWrapper.class.getName(),methodName, rDate);
		}

		return rDate;
	}
		
		
	/**
	 * Kept in the session under "pzn.resource.context", so it is shared by every context built for
	 * requests in the same session.
	 */
	public ResourceContext getResourceContext()	{
		return (ResourceContext)getSessionAttribute("pzn.resource.context");
	}
		
	public void setResourceContext(ResourceContext resContext)	{
		setSessionAttribute("pzn.resource.context",resContext);
	}

	/**
	 * In preview mode the preview user's id replaces the cached name on every call; otherwise the
	 * first resolved name, or one set through setRequestUsername, is reused and getProfileId is
	 * not called again.
	 */
	public String getRequestUsername()	{
	
		final String methodName = "getRequestUserName";

		if (log.isEntryExitEnabled())  {
			log.entering(ResourceDomainWrapper.class.getName(), methodName);
		}  
	
		if (isPreviewMode()) {
			Resource res = getPreviewUserResource();
			if (res!=null)  {
				requestUserName = res.getId();
			}	
		}
						
		if (requestUserName == null) {
			requestUserName = getProfileId();
		}
	
		if( log.isEntryExitEnabled() ) {
			log.exiting(ResourceDomainWrapper.class.getName(), methodName, requestUserName);
		}
		
		return requestUserName;
	}
		
		
	public void setRequestUsername(String aName) {
		requestUserName = aName;		
	}
	
	/**
	 * Starts from the request user name and applies the named collection's ID translator when
	 * there is one; a missing collection, missing translator or a null translation leaves the name
	 * unchanged.
	 */
	public String getTranslatedUsername(String collectionName) {
		final String methodName = "getTranslatedUsername";
		
		if( log.isEntryExitEnabled() ) {
			log.entering(ResourceDomainWrapper.class.getName(), methodName, new Object[] { collectionName } );
		}
		
		String userName = getRequestUsername();

		ResourceCollection collection = ResourceCollectionRegistry.getResourceCollection(collectionName,this);
		AuthIDTranslator translator = (collection == null) ? null : collection.getIdTranslator();
		if (translator != null) {
			String translatedUserName = translator.translateAuthID(userName);
			if (translatedUserName != null) {
				userName = translatedUserName;
			}
		}
		
		if( log.isEntryExitEnabled() ) {
			log.exiting(ResourceDomainWrapper.class.getName(), methodName, userName);
		}
		
		return userName;
	}
		
	public boolean isAuthorTime()	{
		return authorTime;
	}
		
	public PznRequestObjectInterface getPznRequestObjectInterface()	{
		return requestObject;
	}
		
	/**
	 * Returns a ClonedContext built from this context instead of a field-by-field copy.
	 */
	public Object clone()	{
		return new ClonedContext(this);
	}

    /**
     * Detects the portlet environment by loading the portlet request classes and their wrapper
     * constructors through reflection, so this class can run without portal libraries on the class
     * path. Detection runs once, guarded by the initialized flag, and its results are kept in
     * static fields.
     */
    public static class PortalEnvironmentHelper	{

		private static final Logger log = LogFactory.getLog(PortalEnvironmentHelper.class);

		private static Class portletRequestClass = null;
		private static Class legacyPortletRequestClass = null;
		
		private static Class portletRequestWrapperClass = null;
		private static Class legacyPortletRequestWrapperClass = null;

		private static Constructor portletRequestWrapperConstructor = null;
		private static Constructor legacyPortletRequestWrapperConstructor = null;
		private static boolean initialized = false;
		
		private PortalEnvironmentHelper() {			
		}

		/**
		 * The lookups run in sequence inside one try block, so a failure stops the rest: fields
		 * already set keep their values and later ones stay null. For example, if the standard
		 * portlet classes load but the legacy request class is missing, only the standard path is
		 * available. initialized is set true either way, so a failed detection is not retried.
		 */
		public static void init() {
			final String methodName = "init";
			
			if( log.isEntryExitEnabled() ) {
				log.entering(PortalEnvironmentHelper.class.getName(), methodName);
			}
			
			try {
				portletRequestWrapperClass = Class.forName("com.ibm.websphere.personalization.PortletRequestObjectWrapper");
				legacyPortletRequestWrapperClass = Class.forName("com.ibm.websphere.personalization.LegacyPortletRequestObjectWrapper");
				
				portletRequestClass = Class.forName("javax.portlet.PortletRequest");
				portletRequestWrapperConstructor = portletRequestWrapperClass.getDeclaredConstructor(new Class[] { portletRequestClass });
	
				legacyPortletRequestClass = Class.forName("org.apache.jetspeed.portlet.PortletRequest");
				legacyPortletRequestWrapperConstructor = legacyPortletRequestWrapperClass.getDeclaredConstructor(new Class[] { legacyPortletRequestClass });
	
				if (log.isDebugEnabled())  {
					log.debug(methodName, "Found Portlet request classes");
				} 
			} catch( Throwable t ) {
				/* Ignore will get here if portal is not installed */				
				if (log.isDebugEnabled())  {
					log.debug(methodName, "Caught Throwable finding Portal classes.  Ignore this warning if Portals is not installed.");
				}
			}
			
			initialized = true;
			
			if( log.isEntryExitEnabled() ) {
				log.exiting(PortalEnvironmentHelper.class.getName(), methodName);
			}
		}
		
		/**
		 * The portal counts as installed only when the standard PortletRequest class was loaded;
		 * the legacy classes alone do not count.
		 */
		public static boolean isPortalInstalled() {
			if( !initialized ) {
				PortalEnvironmentHelper.init();
			}
			
			return (portletRequestClass != null);
		}
		
		/**
		 * Wraps the request with the standard wrapper when it is an instance of PortletRequest,
		 * else with the legacy wrapper when it matches the legacy type, and builds a portlet
		 * context from the wrapper. Returns null when neither type matches or the reflective
		 * construction throws, and the caller then falls back to a servlet wrapper.
		 */
		public static RequestContext getRequestContext(HttpServletRequest request, Object trigger) { 	
			final String methodName = "getRequestContext";

			if( log.isEntryExitEnabled() ) {
				log.entering(PortalEnvironmentHelper.class.getName(), methodName);
			}

			if( !initialized ) {
				PortalEnvironmentHelper.init();
			}

			RequestContext context = null;
			
			try {
				PznPortletRequestObjectInterface proi = null;
				
				// The standard portlet type is checked before the legacy one, so a request
				// matching both gets the standard wrapper.
				if ((portletRequestClass != null) && (portletRequestClass.isAssignableFrom(request.getClass()))) { 					
					if (log.isDebugEnabled())  {
						log.debug(methodName, "creating portlet request wrapper");
					} 
					
					proi = (PznPortletRequestObjectInterface) portletRequestWrapperConstructor.newInstance(new Object[] { request } );
					context = PersonalizationContext.getRequestContext(proi,trigger);					
				} else if ((legacyPortletRequestClass != null) && (legacyPortletRequestClass.isAssignableFrom(request.getClass()))) {
					if (log.isDebugEnabled())  {
						log.debug(methodName, "creating legacy portlet request wrapper");
					} 
					
					proi = (PznPortletRequestObjectInterface) legacyPortletRequestWrapperConstructor.newInstance(new Object[] { request });
					context = PersonalizationContext.getRequestContext(proi,trigger);
				}
			} catch( Throwable t ) {
				t.printStackTrace();
			}

			if( log.isEntryExitEnabled() ) {
				log.exiting(PortalEnvironmentHelper.class.getName(), methodName, context);
			}
						
			return context;
		}
	}

}
