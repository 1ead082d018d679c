/*
 * Stand-in for the application server's security helper com.ibm.websphere.security.WSSecurityHelper.
 * Outside the server there is no global security: the user comes from the request.
 */
package com.ibm.websphere.security;

public class WSSecurityHelper {

    public static boolean isGlobalSecurityEnabled() {
        return false;
    }
}
