package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.cache.CacheManager;
import com.ibm.websphere.personalization.utils.CmUtility;
import com.ibm.websphere.personalization.utils.SysCmUtility;
import com.ibm.websphere.query.base.Predicate;

import java.util.Map;

import javax.jcr.ItemNotFoundException;
import javax.jcr.Node;
import javax.jcr.PathNotFoundException;
import javax.jcr.Property;
import javax.jcr.RepositoryException;
import javax.jcr.Value;
import javax.jcr.Workspace;

/**
 * The <code>RuntimeRuleExecutor</code> locates Personalization rules in the
 * repository and executes them at runtime.
 */
public class RuntimeRuleExecutor {

    private static final Logger log =
                               LogFactory.getLog(RuntimeRuleExecutor.class);
    /**
     * Read once when the class loads, so changing the cache setting afterwards has no effect on
     * this class. The key is the same node type that locateRuleNode checks.
     */
    private static final boolean CACHE_ENABLED =
                                 CacheManager.isCacheEnabled("ibmpznnt:rule"); 
     
    /**
     * Starts as an empty string rather than null. The setter stores whatever it is given,
     * including null.
     */
    private String scopeFolder = new String();
    /**
     * Resolves the predicate of the specified action rule.
     *
     * @param rulePath The path to the rule
     * @param attrValues The attribute values used to resolve the predicate
     * @return The predicate, or null if the rule is not an action rule.
     */
    public Predicate createPredicate(String rulePath,Map attrValues) throws PersonalizationException {
        // Looks the rule up by path only, with no UUID, input or request context. A cache hit
        // answers without touching the repository.
        PznRuleInterpreter interpreter = getInterpreter(null, rulePath, null, null);
        // Only action rules yield a predicate. Any other kind of rule returns null rather than
        // throwing.
        if(!(interpreter instanceof PznXMLActionInterpreter)) {
            return null;
        }
        return ((PznXMLActionInterpreter)interpreter).resolvePredicate(attrValues);
    }
    /**
     * Executes the specified rule and returns its results.
     *
     * @param ruleUUID The UUID of the rule to execute
     * @param rulePath The path to the rule to execute
     * @param ruleInput The runtime information the rule should use
     * @param pznContext The request context to use for running the rule
     * @return The results of the rule, if any.
     */
    public Object runRule(final String ruleUUID,
                          final String rulePath,
                          final Map ruleInput,
                          final RequestContext pznContext) throws PersonalizationException {

        // ruleInput reaches getInterpreter only for entry logging. The interpreter receives it
        // here, together with the context, on every call, whether cached or not.
        return getInterpreter(ruleUUID, rulePath, ruleInput, pznContext).fire(pznContext, ruleInput);
    }
    /**
     * Returns the initialized interpreter for the specified rule, using the
     * rule cache when it is enabled.
     *
     * @param ruleUUID The UUID of the rule
     * @param rulePath The path to the rule
     * @param ruleInput The runtime information the rule should use
     * @param pznContext The request context used to reach the repository
     * @return The interpreter of the rule
     * @throws PersonalizationException if the rule cannot be located or loaded
     */
    public PznRuleInterpreter getInterpreter(
                          final String ruleUUID,
                          final String rulePath,
                          final Map ruleInput,
                          final RequestContext pznContext) throws PersonalizationException {

        final String methodName = "getInterpreter";
        if (log.isEntryExitEnabled()) {
            log.entering(RuntimeRuleExecutor.class.getName(),
                         "getInterpreter", new Object[] { ruleUUID, 
                                   rulePath, ruleInput, pznContext });
        }

        // Stays null until a cache hit or a successful load. The load path either assigns it or
        // throws.
        PznRuleInterpreter interpreter = null;
// Check to see if it is cached already 
        if(CACHE_ENABLED && rulePath != null)
       {
            // The cache is keyed by rulePath alone, so a rule found by UUID is cached and looked
            // up under whatever path came with it, and is not cached when no path came with it.
            // Entries have already been through init.
            interpreter = (PznRuleInterpreter)CacheManager.get(CacheManager.RULE_CACHE_NAME, rulePath);
            if(log.isDebugEnabled() && interpreter != null)
                log.debug(methodName, "rules cache hit");

        }
        //if not in cache or caching is disabled.
        if(interpreter == null) {
            if(CACHE_ENABLED && log.isDebugEnabled()) log.debug(methodName, "rules cache miss");
        
        //Retrieve the rule
        Node ruleNode = locateRuleNode(ruleUUID, rulePath, pznContext);

        //Get the rule source
        String ruleXML = null;
        // The inner catches turn ItemNotFoundException into specific messages. Every other
        // RepositoryException from reading the node lands in the outer catch and is wrapped.
        try {
        try {
            Property contentsProp = ruleNode.getProperty("ibmpzn:contents");
            Value contents = contentsProp.getValue();
            ruleXML = contents.getString();
            if (log.isDebugEnabled()) {
                log.debug(methodName, "rule xml", ruleXML);
            }
        }
        catch (ItemNotFoundException exc) {
            throw new PersonalizationException(
                        "The specified rule had no rule XML: {0} {1}", 
                        new String[] { ruleUUID, rulePath });
        }

        //Get the rule implementor
        try {
            Property implementorProp = ruleNode.getProperty("ibmpzn:implementor");
            String implementor = implementorProp.toString();
            // Loading the class and running init both happen before the cache put, so an
            // implementor that fails to load or init is never cached.
            interpreter = instantiateRuleImplementor(implementor);

            //Initialize the rule impl
            interpreter.init(ruleXML);

        }
        catch (ItemNotFoundException exc) {
            PersonalizationException ex = new PersonalizationException(
                           "The specified rule had no interpreter: {0} {1}", 
                           new String[] { ruleUUID, rulePath });
            
            log.throwing(RuntimeRuleExecutor.class.getName(),
                         "getInterpreter", exc);
            throw ex;            
        }
        }
        catch(RepositoryException exc) {
            log.debug(methodName, "Unable to retrieve the rule", exc);
            
            PersonalizationException ex = new PersonalizationException(
                         "An unexpected error occurred while locating the rule to execute", exc);
            log.throwing(RuntimeRuleExecutor.class.getName(),
                         "getInterpreter", ex);
            throw ex;
        }

        //Cache the Rule..
        if(interpreter != null && CACHE_ENABLED && rulePath != null) {
            // Reached only after init returned. Two callers that miss at the same time each build
            // their own interpreter, and each puts it.
            CacheManager.put(CacheManager.RULE_CACHE_NAME, rulePath, interpreter);
        }
        }
        if (log.isEntryExitEnabled()) {
            log.exiting(RuntimeRuleExecutor.class.getName(),
                        "getInterpreter", interpreter);
        }

        return interpreter;

    }
    /**
     * Tries the UUID first and falls back to the path when the UUID is null or unknown. Throws
     * PersonalizationException when neither finds a node, when the node is not of type
     * ibmpznnt:rule, or when the repository fails.
     */
    protected Node locateRuleNode(final String uuid,
                                  final String path,
                                  final RequestContext pznContext) 
                                  throws PersonalizationException {

        final String methodName = "locateRuleNode";
        
        //Locate the specified node from the repository
        Node ruleNode = null;

        CmUtility util = SysCmUtility.getInstance();
        Workspace workspace = util.getWorkspace(pznContext);

        // A null workspace fails before any lookup, so neither uuid nor path is tried.
        if (workspace == null) {
            throw new PersonalizationException(
                         "Unable to communicate with the repository");
        }

        try {
            if (uuid != null) {
                try {
                    //Get the rule node
                    ruleNode = workspace.getNodeByUuid(uuid);
                }
                catch (ItemNotFoundException exc) {
                    //DO NOTHING - swallow the exception
                }
            }

            // The path is resolved relative to the workspace root node. Only not-found errors are
            // swallowed; other repository errors go to the outer catch.
            if (ruleNode == null && path != null) {
                try {
                    //Get the rule node
                    ruleNode = workspace.getRootNode().getNode(path);
                }
                catch (ItemNotFoundException exc) {
                    //DO NOTHING - swallow the exception
                }
                catch (PathNotFoundException exc) {
                    //DO NOTHING - swallow the exception
                }
            }

            if (ruleNode == null) {
                PersonalizationException ex = new PersonalizationException(
                          "The rule was not found: {0} {1}", 
                          new String[] { uuid, path });
                log.throwing(RuntimeRuleExecutor.class.getName(),
                             "locateRuleNode", ex);
                throw ex;
            }

            // Keeps a node of some other type, found by UUID or path, from being read as a rule.
            if (!ruleNode.isNodeType("ibmpznnt:rule")) {
                PersonalizationException ex = new PersonalizationException(
                           "The specified node is not a Personalization rule: {0} {1}", 
                           new String[] { uuid, path });
                log.throwing(RuntimeRuleExecutor.class.getName(),
                             "locateRuleNode", ex);
                throw ex;
            }

        }
        catch (RepositoryException exc) {
            log.debug("getInterpreter", "Unable to find retrieve the rule", exc);
            throw new PersonalizationException(
                          "An unexpected error occurred while locating the rule to execute", exc);
        }
        return ruleNode;
    }
    /**
     * Returns a new instance on each call or throws; it never returns null.
     */
    protected PznXMLInterpreter instantiateRuleImplementor(final String implementor)
                                throws PersonalizationException {

        //Create the rule implementation class
        PznXMLInterpreter interpreter = null;
        
        // Null, empty or whitespace-only names are rejected before Class.forName is reached.
        if (implementor == null || implementor.trim().length() == 0) {
            throw new PersonalizationException(
                        "The rule had no implementor specified");
        }

        try {
            Class interpreterClass = Class.forName(implementor);

            // The cast runs after the constructor, so a class of the wrong type is still
            // instantiated once before ClassCastException.
            interpreter = 
                   (PznXMLInterpreter)interpreterClass.newInstance();
        }
        catch(IllegalAccessException e) {
            throw new PersonalizationException(
                         "Unable to instantiate the rule implementor: {0}", 
                         new String[] { implementor });
        }
        catch(InstantiationException e) {
            throw new PersonalizationException(
                          "The rule implementor was an interface or abstract class or did not have a default constructor: {0}", 
                          new String[] { implementor });
        }
        catch(ClassCastException e) {
            throw new PersonalizationException(
                          "The rule implementor must be a sub-class of com.ibm.websphere.personalization.rules.PznXMLInterpreter: {0}", 
                          new String[] { implementor });
        }
        catch(ClassNotFoundException e ) {

            // When the named class cannot be loaded, the built-in interpreter whose simple name
            // appears anywhere in the string is used. The first match in this order wins.
            if (implementor.indexOf("PznXMLActionInterpreter") != -1) {
                interpreter = new PznXMLActionInterpreter();
            }
            else if (implementor.indexOf("PznXMLBindingInterpreter") != -1) {
                interpreter = new PznXMLBindingInterpreter();
            }
            else if (implementor.indexOf("PznXMLEmailInterpreter") != -1) {
                interpreter = new PznXMLEmailInterpreter();
            }
            else if (implementor.indexOf("PznXMLProfilerInterpreter") != -1) {
                interpreter = new PznXMLProfilerInterpreter();
            }
            else if (implementor.indexOf("PznXMLRecommendationInterpreter") != -1) {
                interpreter = new PznXMLRecommendationInterpreter();
            }
            else if (implementor.indexOf("PznXMLUpdateInterpreter") != -1) {
                interpreter = new PznXMLUpdateInterpreter();
            }
            else {
                throw new PersonalizationException(
                              "The rule's implementor was not recognized: {0}", 
                              new String[] { implementor });
            }
        }
        return interpreter;
    }
    public Object runRule(
                          final String ruleName,
                          final Object[] ruleInput,
                          final RequestContext pznContext, 
                          final String newImplementor)
                          throws PersonalizationException {
        return null;
    }
    public boolean enableCaching() throws PersonalizationException {
        return true;
    }
    /**
     * @return Returns the scopeFolder.
     */
    public String getScopeFolder() {
        return scopeFolder;
    }
    /**
     * @param scopeFolder The scopeFolder to set.
     */
    public void setScopeFolder(String scopeFolder) {
        this.scopeFolder = scopeFolder;
    }

    }
