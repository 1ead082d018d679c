/*
 * Stand-in for the content repository server's com.ibm.icm.jcr.RepositoryNotFoundException: no
 * repository of the name asked for.
 */
package com.ibm.icm.jcr;

public class RepositoryNotFoundException extends Exception {
    public RepositoryNotFoundException(String message) {
        super(message);
    }
}
