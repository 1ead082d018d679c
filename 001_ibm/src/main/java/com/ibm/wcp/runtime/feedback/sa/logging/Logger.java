/*
 * Wraps a java.util.logging logger named after the component and the class: entry and exit trace
 * at FINER, debug at FINE and errors at SEVERE, each record tagged with the class name.
 */
package com.ibm.wcp.runtime.feedback.sa.logging;

import java.util.logging.Level;

/**
 * Trace logger of the web-mart classes, one per class, handing on to java.util.logging.
 */
public class Logger {
    private java.util.logging.Logger logger;
    private String className;

    public Logger(String className, String component) {
        this.className = className;
        // The component "WebMart" and a class name give the logger name "WebMart." followed by the
        // class name.
        this.logger = java.util.logging.Logger.getLogger(component + "." + className);
    }

    public boolean isEntryEnabled() {
        return logger.isLoggable(Level.FINER);
    }

    public void entry(String method) {
        logger.entering(className, method);
    }

    public void exit(String method) {
        logger.exiting(className, method);
    }

    public boolean isDebugEnabled() {
        return logger.isLoggable(Level.FINE);
    }

    public void debug(String msg) {
        logger.logp(Level.FINE, className, null, msg);
    }

    public void debug(String msg, Throwable t) {
        logger.logp(Level.FINE, className, null, msg, t);
    }

    /**
     * The message is the throwable's toString, with the stack trace attached.
     */
    public void logERROR(Throwable t) {
        logger.logp(Level.SEVERE, className, null, t.toString(), t);
    }
}
