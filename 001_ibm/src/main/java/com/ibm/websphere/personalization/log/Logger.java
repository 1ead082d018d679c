/*
 * Adds the level tests and debug calls that the runtime uses to java.util.logging.Logger, mapping
 * entry/exit tracing to FINER and debug to FINE.
 */
package com.ibm.websphere.personalization.log;

import java.util.logging.Level;

/**
 * The personalization runtime's logger: a java.util.logging logger with debug and entry/exit tests.
 */
public class Logger extends java.util.logging.Logger {
    /**
     * Uses no resource bundle; LogFactory creates instances and registers them with the
     * LogManager.
     */
    protected Logger(String name) {
        super(name, null);
    }

    public boolean isEntryExitEnabled() {
        return isLoggable(Level.FINER);
    }

    public boolean isDebugEnabled() {
        return isLoggable(Level.FINE);
    }

    public void debug(String method, String msg) {
        logp(Level.FINE, getName(), method, msg);
    }

    /**
     * A Throwable or an Object[] goes to the matching logp overload, which keeps a stack trace or
     * indexed parameters intact; any other value is logged as a single parameter.
     */
    public void debug(String method, String msg, Object param) {
        if (param instanceof Throwable) {
            logp(Level.FINE, getName(), method, msg, (Throwable) param);
        } else if (param instanceof Object[]) {
            logp(Level.FINE, getName(), method, msg, (Object[]) param);
        } else {
            logp(Level.FINE, getName(), method, msg, param);
        }
    }
}
