/*
 * Stand-in for a property value of the early draft of the content repository API (javax.jcr), in the shape this
 * code calls; no registry serves that draft. Implemented by com.ibm.icm.jcr.MemoryRepository.
 */
package javax.jcr;

public interface Value {
    String getString() throws RepositoryException;
}
