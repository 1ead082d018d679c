/*
 * Gives personalization code access to a content repository through the JCR API. A repository name
 * and a workspace name are each taken from request attributes or configured defaults.
 * getCredentials builds a password-less credential from the request's user name, and the Workspace
 * that login yields is cached per RequestContext in a static weak map shared by all instances.
 * Node lookups and the type and name queries all go through getWorkspace, so they share its
 * caching and its null result on failure. The static property readers work on any Node and turn
 * missing properties or repository errors into null instead of exceptions.
 */
package com.ibm.websphere.personalization.utils;

import com.ibm.icm.jcr.RepositoryFactory;
import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.query.callbacks.CmPathUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;

import javax.jcr.Credentials;
import javax.jcr.LoginException;
import javax.jcr.Node;
import javax.jcr.PathNotFoundException;
import javax.jcr.Property;
import javax.jcr.Repository;
import javax.jcr.RepositoryException;
import javax.jcr.SimpleCredentials;
import javax.jcr.Ticket;
import javax.jcr.Workspace;
import javax.jcr.query.InvalidQueryException;
import javax.jcr.query.Query;
import javax.jcr.query.QueryManager;
import javax.jcr.query.QueryResultIterator;
import javax.jcr.query.UnsupportedQueryLanguageException;

public class CmUtility {
	private static final Logger log = LogFactory.getLog(CmUtility.class);	
	private static final CmUtility INSTANCE = new CmUtility(); 
	/**
	 * Read once at class load; when this is blank as well as the request attribute, getRepository
	 * falls back to the factory's no-argument lookup.
	 */
	private static final String DEFAULT_REPOSITORY_NAME = PersConfig.getString("rulesRepository.jndiName");
	/**
	 * Read once at class load; createWorkspace re-reads the same key if the name reaching it is
	 * still blank, then uses the ticket's default workspace.
	 */
	private static final String DEFAULT_WORKSPACE_NAME = PersConfig.getString("rulesRepository.workspace");
	/**
	 * Keys are RequestContext objects held weakly, so an entry can go once its context is no
	 * longer strongly referenced elsewhere; getWorkspace synchronizes on this map for each get and
	 * put.
	 */
	private static final WeakHashMap WEAK_WORKSPACE_MAP = new WeakHashMap();
	/**
	 * These are the attribute names that getRepositoryName and getWorkspaceName read from the
	 * request.
	 */
	public static final String CONTEXT_REPOSITORY_NAME_KEY = "ibmpzn:repository";
	public static final String CONTEXT_WORKSPACE_NAME_KEY = "ibmpzn:workspace";
	
	/**
	 * Protected so subclasses can override the lookup and creation hooks; other callers use
	 * getInstance.
	 */
	protected CmUtility() {}
	
	public static CmUtility getInstance() {
		return INSTANCE;
	}
	
	/**
	 * The password is always empty; a null context, a null user name or one that is only
	 * whitespace all give DEFAULT_RUNTIME_USER, e.g. "  " trims to length 0 and becomes the
	 * default.
	 */
	public static Credentials getCredentials(RequestContext requestContext) {
		String userName = null;
		if (requestContext != null) {
			userName = requestContext.getRequestUsername();
		} else {
			if (log.isDebugEnabled()) {
				log.debug("getCredentials", "warning, null context");
			}
		}
		if ((userName == null) || (userName.trim().length() == 0)) {
			userName = "DEFAULT_RUNTIME_USER";
		}
		if (log.isDebugEnabled()) {
			log.debug("getCredentials", "userName", userName);
		}
		return new SimpleCredentials(userName, new char[] {});
	}
	
	/**
	 * Overridable hook that createWorkspace calls; the repository argument is not used here.
	 */
	protected Credentials getCredentials(Repository repository, RequestContext requestContext) {
		return getCredentials(requestContext);
	}
	
	/**
	 * A null context is never cached, so each such call logs in again; a failed creation returns
	 * null, is not stored, and the next call tries again.
	 */
	public Workspace getWorkspace(RequestContext requestContext) {
		Map workspaceMap = getWorkspaceMap();
		Workspace workspace = null;
		if (requestContext != null) {
			synchronized (workspaceMap) {
				workspace = (Workspace)workspaceMap.get(requestContext);
			}
		}
		if (workspace == null) {
			workspace = createWorkspace(requestContext);
			if ((workspace != null) && (requestContext != null)) {
				synchronized (workspaceMap) {
					workspaceMap.put(requestContext, workspace);
				}
			}
		}
		return workspace;
	}
	
	/**
	 * A repository that cannot be found is printed and gives null instead of being thrown to the
	 * caller.
	 */
	protected Workspace createWorkspace(RequestContext requestContext) {
		Workspace workspace = null;
		try {
			Repository repository = getRepository(requestContext);
			workspace = createWorkspace(repository, getCredentials(repository, requestContext), getWorkspaceName(requestContext), requestContext);
		} catch (RepositoryNotFoundException rnfe) {
			rnfe.printStackTrace();
		}
		return workspace;
	}
	
	/**
	 * Login and workspace errors are printed and give null; the narrower catches must come before
	 * RepositoryException, which both types extend, or they would be unreachable and not compile.
	 */
	protected Workspace createWorkspace(Repository repository, Credentials credentials, String workspaceName, RequestContext requestContext) {
		try {
			Ticket ticket = repository.login(credentials);
			// A blank name is replaced from PersConfig, read fresh here instead of from the cached
			// constant.
			if ((workspaceName == null) || (workspaceName.trim().length() == 0)) {
				workspaceName = PersConfig.getString("rulesRepository.workspace");
			}
			if ((workspaceName == null) || (workspaceName.trim().length() == 0)) {
				if (log.isDebugEnabled()) {
					log.debug("createWorkspace", "CM login (default)");
				}
				// No workspace named anywhere, so the repository's default workspace is used.
				return ticket.getWorkspace();
			}
			if (log.isDebugEnabled()) {
				log.debug("createWorkspace", "CM login (named)", workspaceName);
			}
			return ticket.getWorkspace(workspaceName);
		} catch (LoginException le) {
			le.printStackTrace();
		} catch (RepositoryNotFoundException rnfe) {
			rnfe.printStackTrace();
		} catch (RepositoryException re) {
			re.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Wraps the factory's own not-found exception in the local type, with the resolved name as
	 * message.
	 */
	protected Repository getRepository(RequestContext requestContext) throws RepositoryNotFoundException {
		Repository repository = null;
		String repositoryName = getRepositoryName(requestContext);
		try {
			if ((repositoryName == null) || (repositoryName.trim().length() == 0)) {
				repository = RepositoryFactory.getRepository();
			} else {
				repository = RepositoryFactory.getRepository(repositoryName);
			}
		} catch (com.ibm.icm.jcr.RepositoryNotFoundException rnfe) {
			throw new RepositoryNotFoundException(repositoryName, rnfe);
		}
		return repository;
	}
	
	/**
	 * A non-blank request attribute wins; otherwise the configured default is returned as it is.
	 */
	protected String getRepositoryName(RequestContext requestContext) {
		String repositoryName = null;
		if (requestContext != null) {
			repositoryName = (String)requestContext.getRequestAttribute("ibmpzn:repository");
		}
		if ((repositoryName == null) || (repositoryName.trim().length() == 0)) {
			repositoryName = DEFAULT_REPOSITORY_NAME;
		}
		return repositoryName;
	}
	
	protected String getWorkspaceName(RequestContext requestContext) {
		String workspaceName = null;
		if (requestContext != null) {
			workspaceName = (String)requestContext.getRequestAttribute("ibmpzn:workspace");
		}
		if ((workspaceName == null) || (workspaceName.trim().length() == 0)) {
			workspaceName = DEFAULT_WORKSPACE_NAME;
		}
		return workspaceName;
	}
	
	/**
	 * Overridable so a subclass can supply its own cache; getWorkspace locks whatever map this
	 * returns.
	 */
	protected Map getWorkspaceMap() {
		return WEAK_WORKSPACE_MAP;
	}
	
	/**
	 * Returns null, after a message on standard error, when no workspace could be obtained.
	 */
	public Node getRootNode(RequestContext requestContext) throws RepositoryException {
		Node rootNode = null;
		Workspace workspace = getWorkspace(requestContext);
		if (workspace == null) {
			System.err.println("error: workspace is null");
		} else {
			rootNode = workspace.getRootNode();
		}
		return rootNode;
	}
	
	/**
	 * nodePath is resolved from the root; a null root gives null, while a missing path reaches the
	 * caller as a repository exception.
	 */
	public Node getNode(String nodePath, RequestContext requestContext) throws RepositoryException {
		Node rootNode = getRootNode(requestContext);
		if (rootNode != null) {
			return rootNode.getNode(nodePath);
		}
		return null;
	}
	
	public QueryResultIterator getNodesByType(String nodeType, RequestContext requestContext) {
		QueryResultIterator qri = null;
		Workspace workspace = getWorkspace(requestContext);
		if (workspace == null) {
			System.err.println("error: workspace is null");
		} else {
			try {
				QueryManager queryManager = workspace.getQueryManager();
				// For node type my:type the statement is //element(*,my:type), which matches nodes
				// of any name with that type; query errors are printed and leave the result null.
				Query query = queryManager.createQuery(new StringBuffer().append("//element(*,").append(nodeType).append(")").toString(), 1);
				qri = query.execute();
			} catch (InvalidQueryException e) {
				e.printStackTrace();
			} catch (UnsupportedQueryLanguageException e) {
				e.printStackTrace();
			}
		}
		return qri;
	}
	
	public QueryResultIterator getNodesByNameAndType(String name, String nodeType, RequestContext requestContext) {
		QueryResultIterator qri = null;
		Workspace workspace = getWorkspace(requestContext);
		if (workspace == null) {
			System.err.println("error: workspace is null");
		} else {
			try {
				QueryManager queryManager = workspace.getQueryManager();
				// Only the name goes through CmPathUtil.xmlEncodePath; the type is appended as
				// given, so name n and type t give //element(<encoded n>,t).
				Query query = queryManager.createQuery(new StringBuffer().append("//element(").append(CmPathUtil.xmlEncodePath(name)).append(",").append(nodeType).append(")").toString(), 1);
				qri = query.execute();
			} catch (InvalidQueryException e) {
				e.printStackTrace();
			} catch (UnsupportedQueryLanguageException e) {
				e.printStackTrace();
			}
		}
		return qri;
	}
	
	/**
	 * Returns null when the property is absent or cannot be read; node must not be null, since
	 * hasProperty is called on it directly.
	 */
	public static String getStringPropertyValue(Node node, String propName) {
		String value = null;
		try {
			if (node.hasProperty(propName)) {
				Property prop = node.getProperty(propName);
				if (prop != null) {
					value = prop.getString();
				}
			}
		} catch (PathNotFoundException e) {
			e.printStackTrace();
		} catch (RepositoryException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Goes through getCalendarPropertyValue, so the same null cases apply.
	 */
	public static Date getDatePropertyValue(Node node, String propName) {
		Date value = null;
		Calendar cal = getCalendarPropertyValue(node, propName);
		if (cal != null) {
			value = cal.getTime();
		}
		return value;
	}
	
	public static Calendar getCalendarPropertyValue(Node node, String propName) {
		Calendar value = null;
		try {
			if (node.hasProperty(propName)) {
				Property prop = node.getProperty(propName);
				if (prop != null) {
					value = prop.getDate();
				}
			}
		} catch (PathNotFoundException e) {
			e.printStackTrace();
		} catch (RepositoryException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static Long getLongPropertyValue(Node node, String propName) {
		Long value = null;
		try {
			if (node.hasProperty(propName)) {
				Property prop = node.getProperty(propName);
				if (prop != null) {
					// Boxed so that null can mark a missing or unreadable property, apart from a
					// stored 0.
					value = new Long(prop.getLong());
				}
			}
		} catch (PathNotFoundException e) {
			e.printStackTrace();
		} catch (RepositoryException e) {
			e.printStackTrace();
		}
		return value;
	}
}
