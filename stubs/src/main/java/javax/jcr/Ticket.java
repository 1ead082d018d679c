/*
 * Stand-in for the ticket a login gives (a session) of the early draft of the content repository API (javax.jcr), in the shape this
 * code calls; no registry serves that draft. Implemented by com.ibm.icm.jcr.MemoryRepository.
 */
package javax.jcr;

public interface Ticket {
    Workspace getWorkspace() throws RepositoryException;

    Workspace getWorkspace(String workspaceName) throws RepositoryException;
}
