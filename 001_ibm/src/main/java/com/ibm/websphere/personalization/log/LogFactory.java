package com.ibm.websphere.personalization.log;

import java.util.logging.LogManager;

/**
 * Hands out the Logger of a class, registered with java.util.logging under the class name.
 */
public class LogFactory {
    public static synchronized Logger getLog(Class cls) {
        LogManager manager = LogManager.getLogManager();
        java.util.logging.Logger log = manager.getLogger(cls.getName());
        if (!(log instanceof Logger)) {
            log = new Logger(cls.getName());
            manager.addLogger(log);
        }
        return (Logger) log;
    }
}
