package com.ibm.wcp.runtime.feedback.lm.util;

import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Runs an LMApp as a program: reads the options into g_prop, then calls the app's LMMain. An
 * option is "-name" or "-name value"; one argument may hold several words, and empty
 * arguments are skipped. -? and -help show the app's usage instead.
 */
public class LMMain
{
    LMApp m_app;
    public Properties g_prop = new Properties();

    public LMMain(LMApp app)
    {
        m_app = app;
    }

    public int run(String[] args)
    {
        String strKey = null;
        for (int i = 0; args != null && i < args.length; i++)
        {
            StringTokenizer words = new StringTokenizer(args[i] == null ? "" : args[i]);
            while (words.hasMoreTokens())
            {
                String strWord = words.nextToken();
                if (strWord.startsWith("-") && strWord.length() > 1)
                {
                    strKey = strWord.substring(1);
                    g_prop.setProperty(strKey, "");
                }
                else if (strKey != null)
                {
                    g_prop.setProperty(strKey, strWord);
                    strKey = null;
                }
            }
        }
        if (g_prop.getProperty("?") != null || g_prop.getProperty("help") != null)
        {
            m_app.printUsage();
            return 0;
        }
        try
        {
            return m_app.LMMain();
        }
        catch (Exception ex)
        {
            Logger.getLogger("Server").error(m_app.getClass().getName(), ex);
            return -1;
        }
    }
}
