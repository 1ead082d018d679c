package com.ibm.wcp.runtime.feedback.lm.util;

import java.io.PrintStream;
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

    // Once a strategy is set (LMRecommendContent.setExceptionStrategy) it decides what becomes of
    // an exception, as in LmLogApi: ignore, or logMessage, logStackTrace or
    // logMessageAndStackTrace to stderr or stdout (each may end in _rethrow).
    public void error(Throwable t)
    {
        if (exceptionStrategy == null)
        {
            logger.log(Level.SEVERE, t.toString(), t);
            return;
        }
        PrintStream out = exceptionStrategy.indexOf("_stdout") >= 0 ? System.out : System.err;
        if (exceptionStrategy.startsWith("logMessage"))
            out.println(t.getMessage());
        if (exceptionStrategy.indexOf("StackTrace") >= 0)
            t.printStackTrace(out);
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
