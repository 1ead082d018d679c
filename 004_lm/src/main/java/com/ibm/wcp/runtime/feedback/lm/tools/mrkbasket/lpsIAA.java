/*
 * Command-line tool that runs a market basket accumulation for each item affinity source named in
 * the database configuration. LMMain first takes an application lock and skips the run if the lock
 * is not granted. It then checks the database connection, splits the configured source list on
 * commas, and runs a MarketBasket for each source whose init succeeds. The lock is released in a
 * finally block. A static flag set by shutdown_signal records that a shutdown was requested.
 */
package com.ibm.wcp.runtime.feedback.lm.tools.mrkbasket;

import com.ibm.wcp.runtime.feedback.lm.LMStrings;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.util.LMApp;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;
import com.ibm.wcp.runtime.feedback.lm.util.PrefAppLock;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Lps Item Affinity Accumulator tool.  Runs a market basket accumulation
 * for each configured item affinity source.
 */
public class lpsIAA extends LMApp
{
    /**
     * Set to true by shutdown_signal and never cleared in this class.
     */
    public static boolean shuttingdown = false;
    
    boolean      g_boolVerbose = false;

    public static void shutdown_signal()
    {
        Logger.getLogger("MarketBasket").debug("\n" +
                                  "Accumulator shutdown-signal received..."); 
        shuttingdown = true;
    }
    
    public void processCmdLineArgs()
    {
        // Any value for the verbose property, even an empty one, turns verbose mode on.
        if ( g_prop.getProperty("verbose") != null )
            g_boolVerbose = true;
    }

    public void printUsage()
    {
        Logger.getLogger("MarketBasket").error( LMStrings.getText(LMStrings.IDS_MRKBASKET_PRINTUSAGE));
    }
    
    public int LMMain()
    {
        StringTokenizer tokenizer;
        String          strValue;
        ArrayList       mbSource;
        Iterator        iter;
        MarketBasket    bskTracker;

        processCmdLineArgs();

        PrefAppLock appLock = new PrefAppLock(2);

        if (!appLock.acquireLock())
        {
            Logger.getLogger("MarketBasket").debug("Accumulator run completed on another node at " + new Date());
            return -1;
        }

        try
        {
        // We're going to need a DB
        PrefDB pDB = PrefDB.getDB();

        if ( pDB == null || !( pDB.isConnected()))
        {
            Logger.getLogger("MarketBasket").error( LMStrings.getText(LMStrings.IDS_MRKBASKET_DB_CONNECT_FAILED));
            return -1;
        }

        strValue  = pDB.getStringConfigValue( "db.applic.item_affinity.source");
        mbSource = new ArrayList();
        // For example, "a,b" yields two sources that are run one after another; an empty value
        // yields none, and the method still returns 0.
        tokenizer = new StringTokenizer( strValue, ",");

        while ( tokenizer.hasMoreTokens())
            mbSource.add( tokenizer.nextToken());

        iter = mbSource.iterator();
        while ( iter.hasNext())
        {
            bskTracker = new MarketBasket( (String) iter.next(), pDB, g_prop);
            if ( bskTracker.init())
                bskTracker.run();
        }

        return 0;
        }
        finally
        {
            // Released after every source has run, or when the run ends early.
            appLock.releaseLock();
        }
    }

    public static void main( String[] args)
    {
        lpsIAA  instance = new lpsIAA();
        instance.main.run( args);
    }
}
