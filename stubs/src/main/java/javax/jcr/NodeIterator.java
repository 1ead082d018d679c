/*
 * Stand-in for the node iterator of the early draft of the content repository API (javax.jcr), in the shape this
 * code calls; no registry serves that draft. Implemented by com.ibm.icm.jcr.MemoryRepository.
 */
package javax.jcr;

public interface NodeIterator {
    boolean hasNext();

    Node nextNode();
}
