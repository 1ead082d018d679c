/*
 * Stand-in for the exception for a query language it does not know of the early draft of the content repository API (javax.jcr), in the shape this
 * code calls; no registry serves that draft. Implemented by com.ibm.icm.jcr.MemoryRepository.
 */
package javax.jcr.query;

import javax.jcr.RepositoryException;

public class UnsupportedQueryLanguageException extends RepositoryException {
    public UnsupportedQueryLanguageException(String message) {
        super(message);
    }
}
