package com.ibm.wcp.runtime.util;

import com.ibm.websphere.personalization.PersConfig;

/**
 * Runtime-wide settings shared by the feedback and recommendation classes.
 */
public class RuntimeUtils
{
    /**
     * Used when the personalization settings name no scheme or cannot be read.
     */
    public static final String DEFAULT_EXCEPTION_HANDLING_SCHEME = "logMessage_stderr";

    private RuntimeUtils()
    {
    }

    /**
     * The exception handling scheme from rulesEngine.exceptionHandling of the personalization
     * service settings. Never throws: callers use it while they handle an exception.
     */
    public static String getRuntimeExceptionHandlingScheme()
    {
        String scheme = null;
        try
        {
            scheme = PersConfig.getString(PersConfig.EXCEPTION_HANDLING_KEY);
        }
        catch (Throwable t)
        {
            // the settings bundle is missing; keep the default
        }
        return (scheme == null || scheme.trim().length() == 0) ? DEFAULT_EXCEPTION_HANDLING_SCHEME : scheme.trim();
    }
}
