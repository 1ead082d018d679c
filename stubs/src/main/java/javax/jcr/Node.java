/*
 * Stand-in for the node of the early draft of the content repository API (javax.jcr), in the shape this
 * code calls; no registry serves that draft. Implemented by com.ibm.icm.jcr.MemoryRepository.
 */
package javax.jcr;

public interface Node {
    /** @param relPath a path below this node; one that starts with / is taken from the root */
    Node getNode(String relPath) throws PathNotFoundException, ItemNotFoundException, RepositoryException;

    Property getProperty(String name) throws PathNotFoundException, ItemNotFoundException, RepositoryException;

    boolean hasProperty(String name) throws RepositoryException;

    boolean isNodeType(String nodeTypeName) throws RepositoryException;

    String getPath() throws RepositoryException;

    Node getParent() throws ItemNotFoundException, RepositoryException;

    boolean hasNodes() throws RepositoryException;

    NodeIterator getNodes() throws RepositoryException;
}
