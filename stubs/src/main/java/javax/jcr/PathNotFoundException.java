/*
 * Stand-in for the exception for no node or property at a path of the early draft of the content repository API (javax.jcr), in the shape this
 * code calls; no registry serves that draft. Implemented by com.ibm.icm.jcr.MemoryRepository.
 */
package javax.jcr;

public class PathNotFoundException extends RepositoryException {
    public PathNotFoundException(String message) {
        super(message);
    }
}
