/*
 * Looks up the engine's messages by key in the LMStrings resource bundle, which is loaded once
 * when the class initialises. Each constant's value is its own name, so callers pass these
 * constants to getText. If the bundle has no entry for a key, getText returns the key itself. A
 * log line then still shows which message was meant.
 */
package com.ibm.wcp.runtime.feedback.lm;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The engine's messages, read from the LMStrings bundle by key.
 */
public class LMStrings
{
    public static final String IDS_BUILDSTATS_DB_CONNECT_FAILED = "IDS_BUILDSTATS_DB_CONNECT_FAILED";
    public static final String IDS_LMMAIN_DEBUG_COMMIT_TEMP_USER_RATING = "IDS_LMMAIN_DEBUG_COMMIT_TEMP_USER_RATING";
    public static final String IDS_LMMAIN_ERROR_GETTING_CONNECTION = "IDS_LMMAIN_ERROR_GETTING_CONNECTION";
    public static final String IDS_MRKBASKET_DB_CONNECT_FAILED = "IDS_MRKBASKET_DB_CONNECT_FAILED";
    public static final String IDS_MRKBASKET_PRINTUSAGE = "IDS_MRKBASKET_PRINTUSAGE";
    public static final String IDS_SIFTERMASTER_INVALID_ENGINE = "IDS_SIFTERMASTER_INVALID_ENGINE";
    public static final String IDS_SIFTERMASTER_INVALID_MENTOR = "IDS_SIFTERMASTER_INVALID_MENTOR";
    public static final String IDS_SIFTERMASTER_INVALID_TX_OR_RATINGSET = "IDS_SIFTERMASTER_INVALID_TX_OR_RATINGSET";
    public static final String IDS_SIFTERMASTER_NO_ITEMS = "IDS_SIFTERMASTER_NO_ITEMS";
    public static final String IDS_SIFTERMASTER_NO_MENTOR_POOL_TABLE = "IDS_SIFTERMASTER_NO_MENTOR_POOL_TABLE";
    public static final String IDS_SIFTERMASTER_NO_SIFTER_SOURCE = "IDS_SIFTERMASTER_NO_SIFTER_SOURCE";
    public static final String IDS_SIFTERMASTER_NO_SIFTPRI = "IDS_SIFTERMASTER_NO_SIFTPRI";
    public static final String IDS_SIFTERMASTER_NO_USERS = "IDS_SIFTERMASTER_NO_USERS";
    public static final String IDS_SIFTERMASTER_NO_VALID_ENGINES = "IDS_SIFTERMASTER_NO_VALID_ENGINES";
    public static final String IDS_SIFTERSLAVE_NO_ACCEPTABLE_ENGINE = "IDS_SIFTERSLAVE_NO_ACCEPTABLE_ENGINE";
    public static final String IDS_TXFILTERMANAGER_CREATE_FILTER_FAILED = "IDS_TXFILTERMANAGER_CREATE_FILTER_FAILED";
    public static final String IDS_UTILITY_ADDSCHEDULEDJOBS_FAILED_FOR_PAUSE_SIFTING = "IDS_UTILITY_ADDSCHEDULEDJOBS_FAILED_FOR_PAUSE_SIFTING";
    public static final String IDS_UTILITY_ADDSCHEDULEDJOBS_FAILED_FOR_RELOAD = "IDS_UTILITY_ADDSCHEDULEDJOBS_FAILED_FOR_RELOAD";
    public static final String IDS_UTILITY_ADDSCHEDULEDJOBS_FAILED_FOR_RESUME_SIFTING = "IDS_UTILITY_ADDSCHEDULEDJOBS_FAILED_FOR_RESUME_SIFTING";
    public static final String IDS_UTILITY_DISABLE_RELOAD_POOL_ERROR = "IDS_UTILITY_DISABLE_RELOAD_POOL_ERROR";
    public static final String IDS_UTILITY_FAILED_FOR_BUILD = "IDS_UTILITY_FAILED_FOR_BUILD";
    public static final String IDS_UTILITY_INIT_SCHEDULER_FAILED = "IDS_UTILITY_INIT_SCHEDULER_FAILED";

    /**
     * Loaded in the static initialiser, so a missing bundle makes the class fail to initialise
     * rather than failing on each getText call.
     */
    private static ResourceBundle m_resources = ResourceBundle.getBundle("com.ibm.wcp.runtime.feedback.lm.LMStrings");

    /**
     * A null key is not handled here: getString throws NullPointerException for it, and only
     * MissingResourceException is caught.
     */
    public static String getText(String strKey)
    {
        try
        {
            return m_resources.getString(strKey);
        }
        catch (MissingResourceException mrEx)
        {
            // For example, getText("IDS_MRKBASKET_PRINTUSAGE") returns that same string when the
            // bundle lacks the entry.
            return strKey;
        }
    }
}
