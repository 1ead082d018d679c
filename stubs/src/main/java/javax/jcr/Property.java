/*
 * Stand-in for the property; toString() gives its value as a string of the early draft of the content repository API (javax.jcr), in the shape this
 * code calls; no registry serves that draft. Implemented by com.ibm.icm.jcr.MemoryRepository.
 */
package javax.jcr;

import java.io.InputStream;
import java.util.Calendar;

public interface Property {
    Value getValue() throws RepositoryException;

    String getString() throws RepositoryException;

    long getLong() throws RepositoryException;

    Calendar getDate() throws RepositoryException;

    InputStream getStream() throws RepositoryException;
}
