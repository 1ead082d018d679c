/*
 * Stand-in for the query of the early draft of the content repository API (javax.jcr), in the shape this
 * code calls; no registry serves that draft. Implemented by com.ibm.icm.jcr.MemoryRepository.
 */
package javax.jcr.query;

public interface Query {
    QueryResultIterator execute();
}
