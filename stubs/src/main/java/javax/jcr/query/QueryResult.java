/*
 * Stand-in for one query result of the early draft of the content repository API (javax.jcr), in the shape this
 * code calls; no registry serves that draft. Implemented by com.ibm.icm.jcr.MemoryRepository.
 */
package javax.jcr.query;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

public interface QueryResult {
    Node getNode() throws RepositoryException;
}
