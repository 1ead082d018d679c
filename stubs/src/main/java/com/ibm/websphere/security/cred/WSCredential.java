/*
 * Stand-in for the application server's credential com.ibm.websphere.security.cred.WSCredential
 * (the members this code calls).
 */
package com.ibm.websphere.security.cred;

import javax.security.auth.login.CredentialExpiredException;

public interface WSCredential {

    long getExpiration() throws CredentialExpiredException;

    String getUniqueSecurityName() throws CredentialExpiredException;
}
