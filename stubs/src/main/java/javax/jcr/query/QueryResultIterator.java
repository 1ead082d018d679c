/*
 * Stand-in for the query's results of the early draft of the content repository API (javax.jcr), in the shape this
 * code calls; no registry serves that draft. Implemented by com.ibm.icm.jcr.MemoryRepository.
 */
package javax.jcr.query;

public interface QueryResultIterator {
    long getSize();

    QueryResult nextQueryResult();
}
