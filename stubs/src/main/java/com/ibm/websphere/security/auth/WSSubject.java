/*
 * Stand-in for the application server's com.ibm.websphere.security.auth.WSSubject. Outside the
 * server no one is signed in on the thread, so both subjects are null.
 */
package com.ibm.websphere.security.auth;

import com.ibm.websphere.security.WSSecurityException;

import javax.security.auth.Subject;

public class WSSubject {

    public static Subject getRunAsSubject() throws WSSecurityException {
        return null;
    }

    public static Subject getCallerSubject() throws WSSecurityException {
        return null;
    }
}
