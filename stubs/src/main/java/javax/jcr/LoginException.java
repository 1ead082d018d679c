/*
 * Stand-in for the exception for a refused login of the early draft of the content repository API (javax.jcr), in the shape this
 * code calls; no registry serves that draft. Implemented by com.ibm.icm.jcr.MemoryRepository.
 */
package javax.jcr;

public class LoginException extends RepositoryException {
    public LoginException(String message) {
        super(message);
    }
}
