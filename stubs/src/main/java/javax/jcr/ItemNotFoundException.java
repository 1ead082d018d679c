/*
 * Stand-in for the exception for an item (e.g. a node by uuid) not found of the early draft of the content repository API (javax.jcr), in the shape this
 * code calls; no registry serves that draft. Implemented by com.ibm.icm.jcr.MemoryRepository.
 */
package javax.jcr;

public class ItemNotFoundException extends RepositoryException {
    public ItemNotFoundException(String message) {
        super(message);
    }
}
