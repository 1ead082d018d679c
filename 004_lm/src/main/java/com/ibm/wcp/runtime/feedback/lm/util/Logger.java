package com.ibm.wcp.runtime.feedback.lm.util;

import java.util.Hashtable;
import java.util.logging.Level;

/**
 * Logger of the recommendation engine, one per category ("Server", "Sifter", "MarketBasket"),
 * handing on to java.util.logging.
 */
public class Logger
{
    private static Hashtable loggers = new Hashtable();
    private static String exceptionStrategy;
    private java.util.logging.Logger logger;

    private Logger(String category)
    {
        logger = java.util.logging.Logger.getLogger("lm." + category);
    }

    public static synchronized Logger getLogger(String category)
    {
        Logger l = (Logger) loggers.get(category);
        if (l == null)
        {
            l = new Logger(category);
            loggers.put(category, l);
        }
        return l;
    }

    public static Logger getLogger()
    {
        return getLogger("Server");
    }

    public void setExceptionStrategy(String strategy)
    {
        exceptionStrategy = strategy;
    }

    public void debug(String msg)
    {
        logger.fine(msg);
    }

    public void error(String msg)
    {
        logger.severe(msg);
    }

    public void error(Throwable t)
    {
        logger.log(Level.SEVERE, t.toString(), t);
    }

    public void error(String msg, Throwable t)
    {
        logger.log(Level.SEVERE, msg, t);
    }

    // The type is 0 for information; any other value is an error.
    public void log(int type, String msg)
    {
        logger.log(type == 0 ? Level.INFO : Level.SEVERE, msg);
    }
}
