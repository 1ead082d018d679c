/*
 * Stand-in for the user id and password credentials of the early draft of the content repository API (javax.jcr), in the shape this
 * code calls; no registry serves that draft. Implemented by com.ibm.icm.jcr.MemoryRepository.
 */
package javax.jcr;

public class SimpleCredentials implements Credentials {
    private final String userID;
    private final char[] password;

    public SimpleCredentials(String userID, char[] password) {
        this.userID = userID;
        this.password = password;
    }

    public String getUserID() {
        return userID;
    }

    public char[] getPassword() {
        return password;
    }
}
