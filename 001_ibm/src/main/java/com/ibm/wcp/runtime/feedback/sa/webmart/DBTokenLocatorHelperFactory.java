/*
 * Picks a database-specific DBTokenLocatorHelper for a token. getTokenLocatorHelper switches on
 * the dbKey constant to one private selector per database (DB2, DB2390, ORL, MSSQL, IFX, CS), and
 * each selector switches on the integer tokenType to construct a new helper. All six selectors use
 * the same token-type groupings, and each sends unlisted types to its key/value string helper.
 * Only an unknown dbKey yields null. The class keeps no state beyond its static logger, so calls
 * need no particular order.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

/**
 * Has no instance members; callers reach it only through the static getTokenLocatorHelper, and the
 * selectors are private.
 */
public class DBTokenLocatorHelperFactory
{
    /**
     * Shared by every static method here, but only getTokenLocatorHelper and the DB2, IFX and CS
     * selectors write entry and exit traces with it; the DB2390, ORL and MSSQL selectors log
     * nothing.
     */
    private static Logger logger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperFactory", "WebMart");
    private static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-B88\n\n\u00a9 Copyright IBM Corp.  2001, 2002";

    /**
     * Get a Database TokenLocatorHelper for a specific type of token and for a specific database
     * If the database is not supported, we return null.
     *
     * @param   dbKey   - specifies the type of database
     * @param   tokenType - specifies the type of token
     *
     * @return  proper TokenLocatorHelper or null if the database is not supported
     *
     */
    public static DBTokenLocatorHelper getTokenLocatorHelper(int dbKey, int tokenType) 
    {
    
        // The trace message is concatenated only when isEntryEnabled() is true, so the string
        // building is skipped when entry tracing is off.
        if (logger.isEntryEnabled())
            logger.entry("Entry::DBTokenLocatorHelperFactory.getDBTokenLocatorHelper()-dbKey=" + dbKey + ",tokenType=" + tokenType);
        
        // Starts as null and stays null when dbKey matches no case, which is how an unsupported
        // database reaches the caller.
        DBTokenLocatorHelper aHelper = null;
        // Java requires the WebMartConstants keys used as labels to be distinct compile-time
        // constants. Example: dbKey KEY_ORL with tokenType 40 goes to
        // getDBTokenLocatorHelperORL(40), which returns a new DBTokenLocatorHelperRefHostORL.
        switch (dbKey) {
            case WebMartConstants.KEY_DB2:
                aHelper = getDBTokenLocatorHelperDB2(tokenType);
                break;
            case WebMartConstants.KEY_DB2390:
                aHelper = getDBTokenLocatorHelperDB2390(tokenType);
                break; 
            // The ORL selector is the one whose cookie token type can produce classes such as
            // DBTokenLocatorHelperCookieORL's siblings; each database key maps to exactly one
            // selector.
            case WebMartConstants.KEY_ORL:
                aHelper = getDBTokenLocatorHelperORL(tokenType);
                break;
            case WebMartConstants.KEY_MSSQL:
                aHelper = getDBTokenLocatorHelperMSSQL(tokenType);
                break;
            case WebMartConstants.KEY_INFORMIX:
                aHelper = getDBTokenLocatorHelperIFX(tokenType);
                break;
            case WebMartConstants.KEY_CLOUDSCAPE:
                aHelper = getDBTokenLocatorHelperCS(tokenType);
                break;

            // Any other dbKey leaves aHelper null; nothing here throws for an unknown key, so
            // callers must check the result before using it.
            default:
                break;

        }

        // The exit trace is also gated on isEntryEnabled() and prints helper=null for an
        // unsupported key, the only sign in the log that no helper was chosen.
        if (logger.isEntryEnabled())
            logger.exit("Exit::DBTokenLocatorHelperFactory.getDBTokenLocatorHelper()-helper=" + aHelper);

        // Non-null whenever dbKey matched, because every selector assigns a new object on every
        // path.
        return aHelper;
    }
    
    /**
     * Get a DB2 TokenLocatorHelper for the type of token
     *
     *
     * @param   tokenType - specifies the type of token
     *
     * @return  proper DB2 TokenLocatorHelper 
     *
     */
    private static DBTokenLocatorHelper getDBTokenLocatorHelperDB2(int tokenType) 
    {

        // Each branch constructs a new helper, so each call gives the caller its own instance and
        // no helper is shared between calls.
        if (logger.isEntryEnabled())
            logger.entry("Entry::DBTokenLocatorHelperFactory.getDBTokenLocatorHelperDB2 -tokenType=" + tokenType);

        // Every case and the default assign a new object, so this selector never returns null
        // despite this initial value.
        DBTokenLocatorHelper helper = null;      
        // Token types sharing a branch share one helper class: for example 32, 35 and 39 all
        // produce DBTokenLocatorHelperProtocolDB2, and 37 and 41 both produce
        // DBTokenLocatorHelperRefURLDB2.
        switch (tokenType) {
            // token types stored as plain key/value strings
            case -1:
            // Ten token types, -1, 2, 16, 38, 42 and 81 through 85, fall through to this one
            // assignment.
            case 2:
            case 16:
            case 38:
            case 42:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
                helper = new DBTokenLocatorHelperKVStringDB2();
                break;
            case 0:
                helper =  new DBTokenLocatorHelperIPDB2();
                break;
            // Types 1 and 34 both resolve to the same resource helper class.
            case 1:
            case 34:
                helper = new DBTokenLocatorHelperResourceDB2();
                break;
            case 3:
                helper = new DBTokenLocatorHelperRCDB2();
                break;
            case 5:
                helper = new DBTokenLocatorHelperAgentDB2();
                break;
            // Type 6 is listed on its own but gets the same key/value string class as the grouped
            // types and the default, so the result for 6 matches what the default would give.
            case 6:
                helper = new DBTokenLocatorHelperKVStringDB2();
                break;
            case 8:
                helper = new DBTokenLocatorHelperUseridDB2();
                break;
            case 9:
                helper = new DBTokenLocatorHelperPlatformDB2();
                break;
            case 10:
                helper = new DBTokenLocatorHelperBrowserDB2();
                break;
            case 14:
                helper = new DBTokenLocatorHelperHTTPDB2();
                break;
            case 32:
            case 35:
            case 39:
                helper = new DBTokenLocatorHelperProtocolDB2();
                break;
            case 36:
            case 40:
                helper = new DBTokenLocatorHelperRefHostDB2();
                break;
            case 37:
            case 41:
                helper = new DBTokenLocatorHelperRefURLDB2();
                break;
            case 51:
                helper = new DBTokenLocatorHelperKeyDB2();
                break;
            case 52:
                helper = new DBTokenLocatorHelperValueDB2();
                break;
            case 53:
                helper = new DBTokenLocatorHelperKVDB2();
                break;
            case 54:
                helper = new DBTokenLocatorHelperReferrerDB2();
                break;

            // Any token type not listed, such as 7 or 99, falls back to the key/value string
            // helper instead of failing; a token type that needs its own helper has to be added as
            // a case in all six selectors to keep them parallel.
            default:
                helper = new DBTokenLocatorHelperKVStringDB2();
                break;

        }
        // The exit trace prints the chosen helper through string concatenation, which calls its
        // toString().
        if (logger.isEntryEnabled())
            logger.exit("Exit::DBTokenLocatorHelperFactory.getDBTokenLocatorHelperDB2 -helper =" + helper);
        // Always a fresh, non-null helper for the DB2 database key.
        return helper;
    }
    
    /**
     * Get a DB2390 TokenLocatorHelper for the type of token
     *
     *
     * @param   tokenType - specifies the type of token
     *
     * @return  proper DB2390 TokenLocatorHelper 
     *
     */
    private static DBTokenLocatorHelper getDBTokenLocatorHelperDB2390(int tokenType) 
    {

        // Follows the DB2 selector's groupings but builds the DB2390 classes, and unlike the DB2
        // selector it writes no entry or exit trace.
        DBTokenLocatorHelper helper = null;
        switch (tokenType) {
            // token types stored as plain key/value strings
            case -1:
            case 2:
            case 16:
            case 38:
            case 42:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
                helper = new DBTokenLocatorHelperKVStringDB2390();
                break;
            case 0:
                helper = new DBTokenLocatorHelperIPDB2390();
                break;
            case 1:
            case 34:
                helper = new DBTokenLocatorHelperResourceDB2390();
                break;
            case 3:
                helper = new DBTokenLocatorHelperRCDB2();
                break;
            case 5:
                helper = new DBTokenLocatorHelperAgentDB2390();
                break;
            case 6:
                helper = new DBTokenLocatorHelperKVStringDB2390();
                break;
            case 8:
                helper = new DBTokenLocatorHelperUseridDB2390();
                break;
            case 9:
                helper = new DBTokenLocatorHelperPlatformDB2390();
                break;
            case 10:
                helper = new DBTokenLocatorHelperBrowserDB2390();
                break;
            case 14:
                helper = new DBTokenLocatorHelperHTTPDB2390();
                break;
            case 32:
            case 35:
            case 39:
                helper = new DBTokenLocatorHelperProtocolDB2390();
                break;
            case 36:
            case 40:
                helper = new DBTokenLocatorHelperRefHostDB2390();
                break;
            case 37:
            case 41:
                helper = new DBTokenLocatorHelperRefURLDB2390();
                break;
            case 51:
                helper = new DBTokenLocatorHelperKeyDB2390();
                break;
            case 52:
                helper = new DBTokenLocatorHelperValueDB2390();
                break;
            case 53:
                helper = new DBTokenLocatorHelperKVDB2390();
                break;
            case 54:
                helper = new DBTokenLocatorHelperReferrerDB2390();
                break;

            // Unlisted token types fall back to DBTokenLocatorHelperKVStringDB2390, the same class
            // as types 6 and the grouped key/value types.
            default:
                helper = new DBTokenLocatorHelperKVStringDB2390();
                break;

        }
        // Never null, since each branch and the default assign a new helper.
        return helper;
    }

    /**
     * Get a Oracle TokenLocatorHelper for the type of token
     *
     *
     * @param   tokenType - specifies the type of token
     *
     * @return  proper Oracle TokenLocatorHelper 
     *
     */
    private static DBTokenLocatorHelper getDBTokenLocatorHelperORL(int tokenType) 
    {
    
        // Mirrors the other selectors with ORL classes and no tracing. Example: tokenType 53
        // yields DBTokenLocatorHelperKVORL, while 6 and an unlisted value such as 7 both yield
        // DBTokenLocatorHelperKVStringORL.
        DBTokenLocatorHelper helper = null;
        switch (tokenType) {
            // token types stored as plain key/value strings
            case -1:
            case 2:
            case 16:
            case 38:
            case 42:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
                helper = new DBTokenLocatorHelperKVStringORL();
                break;
            case 0:
                helper = new DBTokenLocatorHelperIPORL();
                break;
            case 1:
            case 34:
                helper = new DBTokenLocatorHelperResourceORL();
                break;
            case 3:
                helper = new DBTokenLocatorHelperRCORL();
                break;
            case 5:
                helper = new DBTokenLocatorHelperAgentORL();
                break;
            case 6:
                helper = new DBTokenLocatorHelperKVStringORL();
                break;
            case 8:
                helper = new DBTokenLocatorHelperUseridORL();
                break;
            case 9:
                helper = new DBTokenLocatorHelperPlatformORL();
                break;
            case 10:
                helper = new DBTokenLocatorHelperBrowserORL();
                break;
            case 14:
                helper = new DBTokenLocatorHelperHTTPORL();
                break;
            case 32:
            case 35:
            case 39:
                helper = new DBTokenLocatorHelperProtocolORL();
                break;
            // Types 36 and 40 share DBTokenLocatorHelperRefHostORL, matching the same pairing in
            // every other selector.
            case 36:
            case 40:
                helper = new DBTokenLocatorHelperRefHostORL();
                break;
            case 37:
            case 41:
                helper = new DBTokenLocatorHelperRefURLORL();
                break;
            case 51:
                helper = new DBTokenLocatorHelperKeyORL();
                break;
            case 52:
                helper = new DBTokenLocatorHelperValueORL();
                break;
            case 53:
                helper = new DBTokenLocatorHelperKVORL();
                break;
            case 54:
                helper = new DBTokenLocatorHelperReferrerORL();
                break;

            // Unknown token types fall back to the key/value string class rather than returning
            // null.
            default:
                helper = new DBTokenLocatorHelperKVStringORL();
                break;

        }

        // Returns a new ORL helper on every call.
        return helper;
    }

    /**
     * Get a Informix TokenLocatorHelper for the type of token
     *
     *
     * @param   tokenType - specifies the type of token
     *
     * @return  proper Informix TokenLocatorHelper
     *
     */
    private static DBTokenLocatorHelper getDBTokenLocatorHelperIFX(int tokenType)
    {

        // Traced like the DB2 selector, with the same token-type groupings but the IFX classes;
        // the string is only built when entry tracing is enabled.
        if (logger.isEntryEnabled())
            logger.entry("Entry::DBTokenLocatorHelperFactory.getDBTokenLocatorHelperIFX -tokenType=" + tokenType);

        // Assigned on every path below, so the null start value is never returned.
        DBTokenLocatorHelper helper = null;
        switch (tokenType) {
            // token types stored as plain key/value strings
            case -1:
            case 2:
            case 16:
            case 38:
            case 42:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
                helper = new DBTokenLocatorHelperKVStringIFX();
                break;
            case 0:
                helper =  new DBTokenLocatorHelperIPIFX();
                break;
            case 1:
            case 34:
                helper = new DBTokenLocatorHelperResourceIFX();
                break;
            case 3:
                helper = new DBTokenLocatorHelperRCIFX();
                break;
            case 5:
                helper = new DBTokenLocatorHelperAgentIFX();
                break;
            case 6:
                helper = new DBTokenLocatorHelperKVStringIFX();
                break;
            case 8:
                helper = new DBTokenLocatorHelperUseridIFX();
                break;
            case 9:
                helper = new DBTokenLocatorHelperPlatformIFX();
                break;
            case 10:
                helper = new DBTokenLocatorHelperBrowserIFX();
                break;
            case 14:
                helper = new DBTokenLocatorHelperHTTPIFX();
                break;
            case 32:
            case 35:
            case 39:
                helper = new DBTokenLocatorHelperProtocolIFX();
                break;
            case 36:
            case 40:
                helper = new DBTokenLocatorHelperRefHostIFX();
                break;
            case 37:
            case 41:
                helper = new DBTokenLocatorHelperRefURLIFX();
                break;
            case 51:
                helper = new DBTokenLocatorHelperKeyIFX();
                break;
            case 52:
                helper = new DBTokenLocatorHelperValueIFX();
                break;
            case 53:
                helper = new DBTokenLocatorHelperKVIFX();
                break;
            case 54:
                helper = new DBTokenLocatorHelperReferrerIFX();
                break;

            // Unlisted token types share the key/value string class with type 6 and the grouped
            // key/value types.
            default:
                helper = new DBTokenLocatorHelperKVStringIFX();
                break;

        }

        // Exit trace names the chosen IFX helper through its toString().
        if (logger.isEntryEnabled())
            logger.exit("Exit::DBTokenLocatorHelperFactory.getDBTokenLocatorHelperIFX -helper =" + helper);
           
        // Never null for this selector.
        return helper;
    }

    /**
     * Get a Microsoft SQL TokenLocatorHelper for the type of token
     *
     *
     * @param   tokenType - specifies the type of token
     *
     * @return  proper Microsoft SQL TokenLocatorHelper 
     *
     */
    private static DBTokenLocatorHelper getDBTokenLocatorHelperMSSQL(int tokenType) 
    {
    
        // Same groupings with the MSSQL classes and no tracing. Example: tokenType 0 yields
        // DBTokenLocatorHelperIPMSSQL and tokenType 54 yields DBTokenLocatorHelperReferrerMSSQL.
        DBTokenLocatorHelper helper = null;      
        switch (tokenType) {
            // token types stored as plain key/value strings
            case -1:
            case 2:
            case 16:
            case 38:
            case 42:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
                helper = new DBTokenLocatorHelperKVStringMSSQL();
                break;
            case 0:
                helper =  new DBTokenLocatorHelperIPMSSQL();
                break;
            case 1:
            case 34:
                helper = new DBTokenLocatorHelperResourceMSSQL();
                break;
            case 3:
                helper = new DBTokenLocatorHelperRCMSSQL();
                break;
            case 5:
                helper = new DBTokenLocatorHelperAgentMSSQL();
                break;
            case 6:
                helper = new DBTokenLocatorHelperKVStringMSSQL();
                break;
            case 8:
                helper = new DBTokenLocatorHelperUseridMSSQL();
                break;
            case 9:
                helper = new DBTokenLocatorHelperPlatformMSSQL();
                break;
            case 10:
                helper = new DBTokenLocatorHelperBrowserMSSQL();
                break;
            case 14:
                helper = new DBTokenLocatorHelperHTTPMSSQL();
                break;
            case 32:
            case 35:
            case 39:
                helper = new DBTokenLocatorHelperProtocolMSSQL();
                break;
            case 36:
            case 40:
                helper = new DBTokenLocatorHelperRefHostMSSQL();
                break;
            case 37:
            case 41:
                helper = new DBTokenLocatorHelperRefURLMSSQL();
                break;
            case 51:
                helper = new DBTokenLocatorHelperKeyMSSQL();
                break;
            case 52:
                helper = new DBTokenLocatorHelperValueMSSQL();
                break;
            case 53:
                helper = new DBTokenLocatorHelperKVMSSQL();
                break;
            case 54:
                helper = new DBTokenLocatorHelperReferrerMSSQL();
                break;

            // Falls back to the key/value string class for any token type not listed above.
            default:
                helper = new DBTokenLocatorHelperKVStringMSSQL();
                break;

        }

        // Always a fresh, non-null MSSQL helper.
        return helper;
    }  
 
     /**
     * Get a Cloudscape TokenLocatorHelper for the type of token
     *
     *
     * @param   tokenType - specifies the type of token
     *
     * @return  proper Cloudscape TokenLocatorHelper
     *
     */
    private static DBTokenLocatorHelper getDBTokenLocatorHelperCS(int tokenType)
    {

        // Traced like the DB2 and IFX selectors, with the same groupings and the CS classes.
        if (logger.isEntryEnabled())
            logger.entry("Entry::DBTokenLocatorHelperFactory.getDBTokenLocatorHelperCS -tokenType=" + tokenType);

        // Overwritten on every path, so the caller never sees this null.
        DBTokenLocatorHelper helper = null;
        switch (tokenType) {
            // token types stored as plain key/value strings
            case -1:
            case 2:
            case 16:
            case 38:
            case 42:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
                helper = new DBTokenLocatorHelperKVStringCS();
                break;
            case 0:
                helper =  new DBTokenLocatorHelperIPCS();
                break;
            case 1:
            case 34:
                helper = new DBTokenLocatorHelperResourceCS();
                break;
            case 3:
                helper = new DBTokenLocatorHelperRCCS();
                break;
            case 5:
                helper = new DBTokenLocatorHelperAgentCS();
                break;
            case 6:
                helper = new DBTokenLocatorHelperKVStringCS();
                break;
            case 8:
                helper = new DBTokenLocatorHelperUseridCS();
                break;
            case 9:
                helper = new DBTokenLocatorHelperPlatformCS();
                break;
            case 10:
                helper = new DBTokenLocatorHelperBrowserCS();
                break;
            case 14:
                helper = new DBTokenLocatorHelperHTTPCS();
                break;
            case 32:
            case 35:
            case 39:
                helper = new DBTokenLocatorHelperProtocolCS();
                break;
            case 36:
            case 40:
                helper = new DBTokenLocatorHelperRefHostCS();
                break;
            case 37:
            case 41:
                helper = new DBTokenLocatorHelperRefURLCS();
                break;
            case 51:
                helper = new DBTokenLocatorHelperKeyCS();
                break;
            case 52:
                helper = new DBTokenLocatorHelperValueCS();
                break;
            case 53:
                helper = new DBTokenLocatorHelperKVCS();
                break;
            case 54:
                helper = new DBTokenLocatorHelperReferrerCS();
                break;

            // Unlisted token types, such as 7, get DBTokenLocatorHelperKVStringCS, the same class
            // as type 6.
            default:
                helper = new DBTokenLocatorHelperKVStringCS();
                break;

        }

        // Exit trace prints the chosen CS helper through its toString(), gated like the entry
        // trace.
        if (logger.isEntryEnabled())
            logger.exit("Exit::DBTokenLocatorHelperFactory.getDBTokenLocatorHelperCS -helper =" + helper);
           
        // Each call returns its own new CS helper.
        return helper;
    }

}
