/*
 * Stand-in for the content manager's trace facility com.ibm.wcm.utils.Logger (another product's
 * class, not to be had). Only the members this code calls; each hands on to java.util.logging.
 */
package com.ibm.wcm.utils;

import java.text.MessageFormat;
import java.util.logging.Level;

/**
 * Sends every call to the one java.util.logging logger named com.ibm.wcm. Entry and exit types log
 * at FINER, WARNING at WARNING and ERROR at SEVERE. All other types, AUDIT and L3 included, log at
 * FINE. Message keys are logged as the raw key.
 */
public class Logger {
    public static final int ENTRY = 1;
    public static final int EXIT = 2;
    public static final int ENTRYEXIT = 3;
    public static final int AUDIT = 4;
    public static final int L3 = 5;
    public static final int WARNING = 6;
    public static final int ERROR = 7;

    private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("com.ibm.wcm");

    private static Level level(int type) {
        switch (type) {
            case ENTRY: case EXIT: case ENTRYEXIT: return Level.FINER;
            case WARNING: return Level.WARNING;
            case ERROR: return Level.SEVERE;
            default: return Level.FINE;
        }
    }

    public static boolean isTraceEnabled(int type) {
        return LOG.isLoggable(level(type));
    }

    public static void traceEntry(String cls, String method) {
        LOG.entering(cls, method);
    }

    public static void traceEntry(String cls, String method, Object param) {
        if (param instanceof Object[]) {
            LOG.entering(cls, method, (Object[]) param);
        } else {
            LOG.entering(cls, method, param);
        }
    }

    public static void traceEntry(String cls, String method, Object param1, Object param2) {
        LOG.entering(cls, method, new Object[] { param1, param2 });
    }

    public static void traceExit(String cls, String method) {
        LOG.exiting(cls, method);
    }

    public static void traceExit(String cls, String method, Object result) {
        LOG.exiting(cls, method, result);
    }

    public static void trace(String msg) {
        LOG.fine(msg);
    }

    public static void trace(String cls, String method, String msg) {
        LOG.logp(Level.FINE, cls, method, msg);
    }

    public static void trace(int type, String cls, String method, String msg) {
        LOG.logp(level(type), cls, method, msg);
    }

    public static void trace(int type, String cls, String method, String msg, Object param) {
        if (param instanceof Throwable) {
            LOG.logp(level(type), cls, method, msg, (Throwable) param);
        } else if (msg.indexOf("{0}") >= 0) {
            LOG.logp(level(type), cls, method, MessageFormat.format(msg, new Object[] { param }));
        } else {
            LOG.logp(level(type), cls, method, msg + " " + param);
        }
    }

    public static void log(int type, String cls, String method, String msgKey) {
        LOG.logp(level(type), cls, method, msgKey);
    }

    public static void log(int type, String cls, String method, String msgKey, String param) {
        LOG.logp(level(type), cls, method, msgKey + " " + param);
    }
}
