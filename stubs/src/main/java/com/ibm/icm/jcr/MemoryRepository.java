/*
 * Stand-in for the content repository server behind com.ibm.icm.jcr.RepositoryFactory: a
 * repository held in memory, read from a seed file, that answers the draft javax.jcr calls this
 * code makes. Every login is accepted (no sign-in service). Queries: the XPath forms
 *   //element(NAME|*, TYPE)[@prop OP "literal" and ...]   (all nodes below the root)
 *   /a/b/element(NAME|*, TYPE)[...]                       (the children of /a/b)
 * joined by |, with OP one of = != < <= > >=. Names in a query may be written as XML names
 * (_xHHHH_ for a character). A Date property is compared with a literal read as an instant
 * (2004-05-06T07:08:09.123Z), a Long one as a number, others as strings.
 *
 * Seed file (XML):
 *   <repository>
 *     <workspace name="W">            the first workspace is the default one
 *       <node name="N" type="T" uuid="U">   type and uuid may be left out; nodes nest
 *         <property name="P" type="String|Long|Date|Binary">value</property>
 */
package com.ibm.icm.jcr;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jcr.Credentials;
import javax.jcr.ItemNotFoundException;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.PathNotFoundException;
import javax.jcr.Property;
import javax.jcr.Repository;
import javax.jcr.RepositoryException;
import javax.jcr.Ticket;
import javax.jcr.Value;
import javax.jcr.Workspace;
import javax.jcr.query.InvalidQueryException;
import javax.jcr.query.Query;
import javax.jcr.query.QueryManager;
import javax.jcr.query.QueryResult;
import javax.jcr.query.QueryResultIterator;
import javax.jcr.query.UnsupportedQueryLanguageException;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Keeps one tree of MemNode objects per workspace, built by load from the seed XML, and answers
 * every read and query straight from those maps; nothing here changes a tree after loading. The
 * repository is its own Ticket and each MemWorkspace is its own QueryManager, so login and
 * getQueryManager return the same objects on every call. createQuery takes candidate nodes for
 * each |-branch, keeps those whose type, name and every comparison match, and merges the branches
 * in the order found, dropping duplicates.
 */
public class MemoryRepository implements Repository, Ticket {

    private static final Pattern STEP = Pattern.compile(
            "(//|/(.*?)/)element\\(\\s*([^,\\s]+)\\s*,\\s*([^)\\s]+)\\s*\\)\\s*(?:\\[(.*)\\])?");
    private static final Pattern COMPARISON = Pattern.compile(
            "@([^\\s=!<>]+)\\s*(<=|>=|!=|=|<|>)\\s*\"((?:[^\"]|\"\")*)\"");

    private final Map workspaces = new LinkedHashMap();

    public static MemoryRepository load(InputStream seed) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(seed).getDocumentElement();
        MemoryRepository repository = new MemoryRepository();
        NodeList list = root.getElementsByTagName("workspace");
        for (int i = 0; i < list.getLength(); i++) {
            Element ws = (Element) list.item(i);
            MemNode rootNode = new MemNode(null, "", "rep:root", null);
            readNodes(ws, rootNode);
            repository.workspaces.put(ws.getAttribute("name"), new MemWorkspace(rootNode));
        }
        return repository;
    }

    private static void readNodes(Element element, MemNode parent) {
        for (org.w3c.dom.Node c = element.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (!(c instanceof Element)) {
                continue;
            }
            Element e = (Element) c;
            if (e.getTagName().equals("node")) {
                String type = e.getAttribute("type");
                MemNode node = new MemNode(parent, e.getAttribute("name"), type.length() == 0 ? "nt:unstructured" : type,
                        e.getAttribute("uuid").length() == 0 ? null : e.getAttribute("uuid"));
                parent.children.put(node.name, node);
                readNodes(e, node);
            } else if (e.getTagName().equals("property")) {
                String type = e.getAttribute("type");
                parent.properties.put(e.getAttribute("name"), new MemProperty(type.length() == 0 ? "String" : type, e.getTextContent()));
            }
        }
    }

    public Ticket login(Credentials credentials) {
        return this;
    }

    public Workspace getWorkspace() throws RepositoryException {
        if (workspaces.isEmpty()) {
            throw new RepositoryException("no workspace");
        }
        return (Workspace) workspaces.values().iterator().next();
    }

    public Workspace getWorkspace(String workspaceName) throws RepositoryException {
        Workspace workspace = (Workspace) workspaces.get(workspaceName);
        if (workspace == null) {
            throw new RepositoryException("no workspace " + workspaceName);
        }
        return workspace;
    }

    /** "_x0041_" gives "A". */
    static String decodeName(String name) {
        Matcher m = Pattern.compile("_x([0-9A-Fa-f]{4})_").matcher(name);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static class MemWorkspace implements Workspace, QueryManager {
        final MemNode root;

        MemWorkspace(MemNode root) {
            this.root = root;
        }

        public Node getRootNode() {
            return root;
        }

        public Node getNodeByUuid(String uuid) throws ItemNotFoundException {
            List all = new ArrayList();
            root.collect(all);
            for (Iterator it = all.iterator(); it.hasNext();) {
                MemNode node = (MemNode) it.next();
                if (uuid.equals(node.uuid)) {
                    return node;
                }
            }
            throw new ItemNotFoundException(uuid);
        }

        public QueryManager getQueryManager() {
            return this;
        }

        public Query createQuery(String statement, int language) throws InvalidQueryException, UnsupportedQueryLanguageException {
            if (language != 1) {
                throw new UnsupportedQueryLanguageException("language " + language);
            }
            // The matches are worked out here, when the query is created, not when execute runs as
            // in JCR. So a literal that fails to parse as a date or a number already throws
            // InvalidQueryException from createQuery, and every execute returns the same list.
            final List result = new ArrayList();
            String[] branches = splitOutsideQuotes(statement, "|");
            for (int b = 0; b < branches.length; b++) {
                Matcher m = STEP.matcher(branches[b].trim());
                if (!m.matches()) {
                    throw new InvalidQueryException(statement);
                }
                List candidates = new ArrayList();
                if (m.group(1).equals("//")) {
                    root.collect(candidates);
                    candidates.remove(root);
                } else {
                    try {
                        candidates.addAll(((MemNode) root.getNode(decodeName(m.group(2)))).children.values());
                    } catch (PathNotFoundException e) {
                        // no such node: this branch finds nothing
                    }
                }
                String[] comparisons = m.group(5) == null || m.group(5).trim().length() == 0
                        ? new String[0] : splitOutsideQuotes(m.group(5), " and ");
                for (Iterator it = candidates.iterator(); it.hasNext();) {
                    MemNode node = (MemNode) it.next();
                    boolean match = node.type.equals(m.group(4))
                            && (m.group(3).equals("*") || node.name.equals(decodeName(m.group(3))));
                    for (int c = 0; match && c < comparisons.length; c++) {
                        match = compare(node, comparisons[c].trim(), statement);
                    }
                    if (match && !result.contains(node)) {
                        result.add(node);
                    }
                }
            }
            return new Query() {
                public QueryResultIterator execute() {
                    final Iterator it = result.iterator();
                    return new QueryResultIterator() {
                        public long getSize() {
                            return result.size();
                        }

                        public QueryResult nextQueryResult() {
                            final Node node = (Node) it.next();
                            return new QueryResult() {
                                public Node getNode() {
                                    return node;
                                }
                            };
                        }
                    };
                }
            };
        }

        private static boolean compare(MemNode node, String comparison, String statement) throws InvalidQueryException {
            Matcher m = COMPARISON.matcher(comparison);
            if (!m.matches()) {
                throw new InvalidQueryException(statement);
            }
            MemProperty property = (MemProperty) node.properties.get(m.group(1));
            if (property == null) {
                return false;
            }
            String literal = m.group(3).replace("\"\"", "\"");
            int order;
            try {
                if (property.type.equals("Date")) {
                    order = Instant.parse(property.value.trim()).compareTo(Instant.parse(literal));
                } else if (property.type.equals("Long")) {
                    order = Long.compare(Long.parseLong(property.value.trim()), Long.parseLong(literal));
                } else {
                    order = property.value.compareTo(literal);
                }
            } catch (RuntimeException e) {
                throw new InvalidQueryException(comparison + ": " + e.getMessage());
            }
            String op = m.group(2);
            return op.equals("=") ? order == 0 : op.equals("!=") ? order != 0 : op.equals("<") ? order < 0
                    : op.equals("<=") ? order <= 0 : op.equals(">") ? order > 0 : order >= 0;
        }

        private static String[] splitOutsideQuotes(String text, String separator) {
            List parts = new ArrayList();
            boolean quoted = false;
            int start = 0;
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == '"') {
                    quoted = !quoted;
                } else if (!quoted && text.startsWith(separator, i)) {
                    parts.add(text.substring(start, i));
                    start = i + separator.length();
                    i = start - 1;
                }
            }
            parts.add(text.substring(start));
            return (String[]) parts.toArray(new String[parts.size()]);
        }
    }

    static class MemNode implements Node {
        final MemNode parent;
        final String name;
        final String type;
        final String uuid;
        final Map children = new LinkedHashMap();
        final Map properties = new LinkedHashMap();

        MemNode(MemNode parent, String name, String type, String uuid) {
            this.parent = parent;
            this.name = name;
            this.type = type;
            this.uuid = uuid;
        }

        void collect(List all) {
            all.add(this);
            for (Iterator it = children.values().iterator(); it.hasNext();) {
                ((MemNode) it.next()).collect(all);
            }
        }

        public Node getNode(String relPath) throws PathNotFoundException {
            MemNode node = this;
            if (relPath.startsWith("/")) {
                while (node.parent != null) {
                    node = node.parent;
                }
            }
            String[] steps = relPath.split("/");
            for (int i = 0; i < steps.length; i++) {
                if (steps[i].length() == 0 || steps[i].equals(".")) {
                    continue;
                }
                node = steps[i].equals("..") ? node.parent : (MemNode) node.children.get(steps[i]);
                if (node == null) {
                    throw new PathNotFoundException(relPath);
                }
            }
            return node;
        }

        public Property getProperty(String propertyName) throws PathNotFoundException {
            Property property = (Property) properties.get(propertyName);
            if (property == null) {
                throw new PathNotFoundException(getPath() + "/" + propertyName);
            }
            return property;
        }

        public boolean hasProperty(String propertyName) {
            return properties.containsKey(propertyName);
        }

        public boolean isNodeType(String nodeTypeName) {
            return type.equals(nodeTypeName);
        }

        public String getPath() {
            return parent == null ? "/" : (parent.parent == null ? "" : parent.getPath()) + "/" + name;
        }

        public Node getParent() throws ItemNotFoundException {
            if (parent == null) {
                throw new ItemNotFoundException("the root node has no parent");
            }
            return parent;
        }

        public boolean hasNodes() {
            return !children.isEmpty();
        }

        public NodeIterator getNodes() {
            final Iterator it = new ArrayList(children.values()).iterator();
            return new NodeIterator() {
                public boolean hasNext() {
                    return it.hasNext();
                }

                public Node nextNode() {
                    return (Node) it.next();
                }
            };
        }

        public String toString() {
            return getPath();
        }
    }

    static class MemProperty implements Property, Value {
        final String type;
        final String value;

        MemProperty(String type, String value) {
            this.type = type;
            this.value = value;
        }

        public Value getValue() {
            return this;
        }

        public String getString() {
            return value;
        }

        public long getLong() throws RepositoryException {
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                throw new RepositoryException("not a long: " + value);
            }
        }

        public Calendar getDate() throws RepositoryException {
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(Instant.parse(value.trim()).toEpochMilli());
                return calendar;
            } catch (RuntimeException e) {
                throw new RepositoryException("not a date: " + value);
            }
        }

        public InputStream getStream() {
            return new ByteArrayInputStream(value.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }

        public String toString() {
            return value;
        }
    }
}
