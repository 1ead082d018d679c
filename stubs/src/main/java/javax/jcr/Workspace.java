/*
 * Stand-in for the workspace of the early draft of the content repository API (javax.jcr), in the shape this
 * code calls; no registry serves that draft. Implemented by com.ibm.icm.jcr.MemoryRepository.
 */
package javax.jcr;

import javax.jcr.query.QueryManager;

public interface Workspace {
    Node getRootNode() throws RepositoryException;

    Node getNodeByUuid(String uuid) throws ItemNotFoundException, RepositoryException;

    QueryManager getQueryManager();
}
