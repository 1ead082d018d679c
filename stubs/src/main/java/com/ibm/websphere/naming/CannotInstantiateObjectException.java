/*
 * Stand-in for the application server's naming exception
 * com.ibm.websphere.naming.CannotInstantiateObjectException: a lookup found the name but could
 * not build the object bound to it.
 */
package com.ibm.websphere.naming;

import javax.naming.NamingException;

public class CannotInstantiateObjectException extends NamingException {

    public CannotInstantiateObjectException(String explanation) {
        super(explanation);
    }
}
