/*
 * Stand-in for the query manager (language 1 = XPath) of the early draft of the content repository API (javax.jcr), in the shape this
 * code calls; no registry serves that draft. Implemented by com.ibm.icm.jcr.MemoryRepository.
 */
package javax.jcr.query;

public interface QueryManager {
    Query createQuery(String statement, int language) throws InvalidQueryException, UnsupportedQueryLanguageException;
}
