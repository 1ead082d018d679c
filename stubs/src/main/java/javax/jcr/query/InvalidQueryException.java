/*
 * Stand-in for the exception for a query statement it cannot read of the early draft of the content repository API (javax.jcr), in the shape this
 * code calls; no registry serves that draft. Implemented by com.ibm.icm.jcr.MemoryRepository.
 */
package javax.jcr.query;

import javax.jcr.RepositoryException;

public class InvalidQueryException extends RepositoryException {
    public InvalidQueryException(String message) {
        super(message);
    }
}
