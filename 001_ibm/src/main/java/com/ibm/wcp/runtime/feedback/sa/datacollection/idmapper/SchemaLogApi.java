/*
 * Maps the parsed fields of one request to web-mart IDs and writes one hit row from them. logInfo
 * serialises every instance on a static lock and calls write, which opens a connection with
 * auto-commit off and walks the token vector once. Each field becomes a dimension row ID through
 * locate, kept in locals or set on the hit locator. After the loop it derives the referrer row
 * from the host and URL IDs, the session row from the session name with the address, agent and
 * user IDs, and date and time-of-day IDs in the local and GMT zones. It then executes the hit and
 * commits, and any exception rolls the whole request back.
 */
package com.ibm.wcp.runtime.feedback.sa.datacollection.idmapper;

import com.ibm.wcp.analysis.external.parser.WsaConstants;
import com.ibm.wcp.runtime.feedback.sa.external.parser.WsaKeyValuePair;
import com.ibm.wcp.runtime.feedback.sa.external.parser.WsaParsedField;
import com.ibm.wcp.runtime.feedback.sa.logging.Logger;
import com.ibm.wcp.runtime.feedback.sa.webmart.DBDataSource;
import com.ibm.wcp.runtime.feedback.sa.webmart.DBHitLocator;
import com.ibm.wcp.runtime.feedback.sa.webmart.DBSQLCmdFactory;
import com.ibm.wcp.runtime.feedback.sa.webmart.DBSessionLocator;
import com.ibm.wcp.runtime.feedback.sa.webmart.DBToken;
import com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenAgent;
import com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenCookie;
import com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenGeneric;
import com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenHTTP;
import com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenIP;
import com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenKVString;
import com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocator;
import com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenProtocol;
import com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenRC;
import com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenRefHost;
import com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenRefURL;
import com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenReferrer;
import com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenResource;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.sql.DataSource;

/**
 * Writes the web-usage tokens of one request (WsaParsedField, see
 * com.ibm.wcp.analysis.external.parser.WsaConstants) into the web mart: each
 * token is mapped to the ID of its dimension row (found or inserted through
 * the web-mart token locator), the visit to its session row, the request
 * time to date and time-of-day IDs, and one HIT_FACTS row is written for the
 * request, linked to its parameter sets. All of it runs on one connection,
 * committed at the end.
 * <p>
 * Token values are UTF-8 byte[], WsaKeyValuePair for key/value fields and a
 * java.util.Date for the date-time field (31).
 */
public class SchemaLogApi
{
    /**
     * One logger is shared by all instances; entry, exit and debug text is built only when its
     * level is on.
     */
    private static Logger logger = new Logger("com.ibm.wcp.runtime.feedback.sa.datacollection.idmapper.SchemaLogApi", "WebMart");

    /** the time zone of the GMT date and time IDs */
    private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    /** the ID of the return code row for an unknown code */
    private static final long RC_UNKNOWN = 1;

    /** held by every instance while it writes a request, so that two flushes do not overlap */
    private static final Object writeLock = new Object();

    /**
     * Created once per instance; write asks it for a new token, hit and session locator on every
     * call.
     */
    private DBSQLCmdFactory cmdFactory = null;

    /**
     * Pairs the data source with the schema name; write takes its connection from it.
     */
    private DBDataSource dbDataSource = null;

    /**
     * @param dataSource the web-mart database
     * @param schemaName the schema of the web-mart tables
     */
    public SchemaLogApi(DataSource dataSource, String schemaName)
    {
        dbDataSource = new DBDataSource(dataSource, schemaName);
        cmdFactory = new DBSQLCmdFactory(dbDataSource);
    }

    /**
     * Logs one request. Failures are logged and rolled back; nothing is
     * thrown to the caller.
     *
     * @param tokens the WsaParsedField tokens of the request
     */
    public void logInfo(Vector tokens)
    {
        // The lock is static, so instances over different data sources still wait on each other,
        // and only one request is written at a time.
        synchronized (writeLock)
        {
            write(tokens);
        }
    }

    private void write(Vector tokens)
    {
        // The trace names logInfo because write is only reached through it.
        if (logger.isEntryEnabled()) logger.entry("Entry::SchemaLogApi.logInfo() - tokens = " + tokens);

        // conn stays null if getConnection throws; rollback and close in the handlers then throw
        // inside their own empty catch blocks.
        Connection conn = null;
        try
        {
            conn = dbDataSource.getDataSource().getConnection();
            // With auto-commit off, the dimension rows, the session row and the hit row are
            // committed together at the end, or all rolled back.
            conn.setAutoCommit(false);
            // One token locator serves every field; locate resets it before each use.
            DBTokenLocator locator = (DBTokenLocator) cmdFactory.newSQLCmd(1);
            DBHitLocator hit = (DBHitLocator) cmdFactory.newSQLCmd(2);
            // The hit collects its column values during the loop and is executed only after it.
            hit.setConnection(conn);

            // Each ID stays 0 when its field is absent; ipID, agentID and userID feed the session
            // locator, refHostID and refURLID the referrer row.
            long ipID = 0, agentID = 0, userID = 0, refHostID = 0, refURLID = 0;
            // Without a return-code field the hit points at the row for an unknown code.
            long rcID = RC_UNKNOWN;
            String session = null;
            Date time = null;
            // Set once any cookie key/value field is seen; written as COOKIESSTATUS_ID 1,
            // otherwise 0.
            boolean cookies = false;

            for (int i = 0; i < tokens.size(); i++)
            {
                WsaParsedField field = (WsaParsedField) tokens.get(i);
                // Null fields and fields without a value are skipped, so the matching variable
                // keeps its default or the hit column is not set.
                if (field == null || field.value == null)
                    continue;
                // Fields are handled in vector order; a repeated single-valued type overwrites the
                // earlier ID, while each key/value field goes to its own addParms call.
                switch (field.type)
                {
                    case WsaConstants.FID_IPADDRESS:
                        ipID = locate(locator, conn, new DBTokenIP(), field, field.value);
                        break;
                    case WsaConstants.FID_RETURN_CODE:
                        // The code text is parsed, so bytes "404" give 404; non-numeric text
                        // throws NumberFormatException and rolls the request back.
                        rcID = locate(locator, conn, new DBTokenRC(), field, new Integer(text(field)));
                        break;
                    case WsaConstants.FID_AGENT:
                        String agent = text(field);
                        // The agent row keeps the raw bytes plus the browser and platform
                        // categories worked out from the decoded string.
                        agentID = locate(locator, conn, new DBTokenAgent(), field,
                            new IDAgentTokenObj((byte[]) field.value, getBrowser(agent), getPlatform(agent)));
                        break;
                    case WsaConstants.FID_USERID:
                        userID = locate(locator, conn, new DBTokenGeneric(), field, field.value);
                        break;
                    case 14:
                        hit.setValue(DBHitLocator.HTTPVERSION_ID, new Long(locate(locator, conn, new DBTokenHTTP(), field, field.value)));
                        break;
                    case WsaConstants.FID_BYTE_COUNT:
                        // Parsed as a long; non-numeric text throws and rolls the request back, as
                        // for TIMETAKEN below.
                        hit.setValue(DBHitLocator.BYTES, new Long(text(field)));
                        break;
                    case WsaConstants.FID_TIMETAKEN:
                        hit.setValue(DBHitLocator.TIMETAKEN, new Long(text(field)));
                        break;
                    case WsaConstants.FID_SESSION_ID:
                        // Only the name is kept here; the session row is looked up after the loop,
                        // when the address, agent and user IDs are known whatever the field order.
                        session = text(field);
                        break;
                    case WsaConstants.FID_DATETIME:
                        // Any Date is accepted, so a java.sql.Timestamp works as well.
                        time = (Date) field.value;
                        break;
                    case WsaConstants.FID_RESOURCE_STEM_PROTOCOL:
                        hit.setValue(DBHitLocator.PROTOCOL_ID, new Long(locate(locator, conn, new DBTokenProtocol(), field, field.value)));
                        break;
                    case WsaConstants.FID_RESOURCE_STEM_RESOURCE:
                        hit.setValue(DBHitLocator.RESOURCE_ID, new Long(locate(locator, conn, new DBTokenResource(), field, field.value)));
                        break;
                    case WsaConstants.FID_REFERRAL_STEM_PROTOCOL:
                        hit.setValue(DBHitLocator.REFPROTOCOL_ID, new Long(locate(locator, conn, new DBTokenProtocol(), field, field.value)));
                        break;
                    case WsaConstants.FID_REFERRAL_STEM_HOST:
                        // Host and URL IDs are held until after the loop, where they form the
                        // referrer row together.
                        refHostID = locate(locator, conn, new DBTokenRefHost(), field, field.value);
                        break;
                    case WsaConstants.FID_REFERRAL_STEM_RESOURCE:
                        refURLID = locate(locator, conn, new DBTokenRefURL(), field, field.value);
                        break;
                    default:
                        // the key/value fields: query, cookies, referral query, rule, action,
                        // category, custom and rating data
                        if (field.value instanceof WsaKeyValuePair)
                        {
                            // Cookies use their own token class and every other key/value field
                            // shares DBTokenKVString; a value of another kind under an unlisted
                            // type is ignored.
                            DBToken kvString = (field.type == WsaConstants.FID_COOKIE) ? new DBTokenCookie() : new DBTokenKVString();
                            // The located ID is linked to the hit under the field's own type.
                            hit.addParms(field.type, locate(locator, conn, kvString, field, field.value));
                            cookies |= (field.type == WsaConstants.FID_COOKIE);
                        }
                        break;
                }
            }

            // the referrer joins its host and its URL
            if (refHostID > 0 || refURLID > 0)
            {
                // This field only carries the type for locate; the referrer's value is the host
                // and URL combination passed beside it.
                WsaParsedField referrer = new WsaParsedField(54, null);
                hit.setValue(DBHitLocator.REFERRER_ID, new Long(locate(locator, conn, new DBTokenReferrer(), referrer,
                    new IDReferralResHostComboObj(refHostID, refURLID))));
            }

            // Without a date-time field the current clock is used, so the hit still gets its date
            // and time IDs.
            Timestamp timestamp = new Timestamp((time != null) ? time.getTime() : System.currentTimeMillis());
            long sessionID = 0;
            // Without a session field no session row is looked up and the hit gets session ID 0.
            if (session != null)
            {
                DBSessionLocator sessionLocator = (DBSessionLocator) cmdFactory.newSQLCmd(3);
                sessionLocator.setConnection(conn);
                sessionLocator.setSessionName(session);
                sessionLocator.setIPID(ipID);
                sessionLocator.setAgentID(agentID);
                sessionLocator.setUserID(userID);
                sessionLocator.setTimestamp(timestamp);
                sessionLocator.execute();
                sessionID = sessionLocator.getSessionID();
            }

            // The local calendar uses the JVM default zone, so one instant can give different IDs:
            // 23:30:00 local in a zone five hours behind GMT gives time IDs 233000 and 43000, and
            // a GMT date ID one day later.
            Calendar local = Calendar.getInstance();
            local.setTime(timestamp);
            Calendar gmt = Calendar.getInstance(GMT);
            gmt.setTime(timestamp);
            hit.setValue(DBHitLocator.SESSION_ID, new Long(sessionID));
            hit.setValue(DBHitLocator.LOCALDATE_ID, new Integer(getDateID(local)));
            hit.setValue(DBHitLocator.LOCALTIMEOFDAY_ID, new Integer(getTimeOfDayID(local)));
            hit.setValue(DBHitLocator.GMTDATE_ID, new Integer(getDateID(gmt)));
            hit.setValue(DBHitLocator.GMTTIMEOFDAY_ID, new Integer(getTimeOfDayID(gmt)));
            hit.setValue(DBHitLocator.RETURNCODE_ID, new Long(rcID));
            // Every logged request counts as one hit and one page view.
            hit.setValue(DBHitLocator.HITS, new Integer(1));
            hit.setValue(DBHitLocator.PAGEVIEWS, new Integer(1));
            hit.setValue(DBHitLocator.COOKIESSTATUS_ID, new Integer(cookies ? 1 : 0));
            hit.setValue(DBHitLocator.HITTIMESTMP, timestamp);
            // Executed only after every column value above has been set; the commit follows.
            hit.execute();

            conn.commit();
            if (logger.isDebugEnabled()) logger.debug("SchemaLogApi.logInfo() hit id = " + hit.getHitID() + ", session id = " + sessionID);
        }
        catch (Exception e)
        {
            // The error is logged and not rethrown, so the caller cannot tell that the request was
            // lost.
            logger.logERROR(e);
            try { conn.rollback(); } catch (Exception ee) { }
        }
        finally
        {
            // Runs on success and failure alike, so the connection is released either way.
            try { conn.close(); } catch (Exception e) { }
            if (logger.isEntryEnabled()) logger.exit("Exit::SchemaLogApi.logInfo()");
        }
    }

    /**
     * Finds or inserts the token's dimension row.
     * @return the ID of the row
     */
    private long locate(DBTokenLocator locator, Connection conn, DBToken token, WsaParsedField field, Object value) throws Exception
    {
        // The token takes its type from the field, so the synthetic referrer field decides the
        // referrer token's type.
        token.setTokenType(field.type);
        token.setTokenObject(value);
        // Key/value values get one data-type code and every other value another, as the locator
        // expects.
        token.setObjectDataType((value instanceof WsaKeyValuePair) ? 4 : 1);
        // The locator is reused across fields, so values left from the previous token are cleared
        // first.
        locator.resetNeededFields();
        locator.setConnection(conn);
        locator.setValue(token);
        locator.execute();
        return locator.getTokenID();
    }

    /**
     * Byte values are decoded as UTF-8 and any other value goes through toString.
     */
    private static String text(WsaParsedField field) throws UnsupportedEncodingException
    {
        return (field.value instanceof byte[]) ? new String((byte[]) field.value, "UTF8") : field.value.toString();
    }

    /**
     * @return the date ID, yyyymmdd
     */
    static int getDateID(Calendar aTime)
    {
        // MONTH counts from zero, hence the +1: the fifth day of the third month ends in 0305.
        return aTime.get(Calendar.YEAR) * 10000 + (aTime.get(Calendar.MONTH) + 1) * 100 + aTime.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * @return the time-of-day ID, hhmmss
     */
    static int getTimeOfDayID(Calendar aTime)
    {
        // Uses the 24-hour field, so 9:07:05 gives 90705 and the range is 0 to 235959.
        return aTime.get(Calendar.HOUR_OF_DAY) * 10000 + aTime.get(Calendar.MINUTE) * 100 + aTime.get(Calendar.SECOND);
    }

    /**
     * @return the browser category of a user agent string
     */
    static String getBrowser(String agent)
    {
        // Checks run in order and the first match wins: a string containing both "Chrome" and
        // "Safari" counts as Chrome, and one with no marker is "Other".
        if (agent.indexOf("Edg") >= 0) return "Edge";
        if (agent.indexOf("Opera") >= 0 || agent.indexOf("OPR/") >= 0) return "Opera";
        if (agent.indexOf("MSIE") >= 0 || agent.indexOf("Trident") >= 0) return "Internet Explorer";
        if (agent.indexOf("Firefox") >= 0) return "Firefox";
        if (agent.indexOf("Chrome") >= 0) return "Chrome";
        if (agent.indexOf("Safari") >= 0) return "Safari";
        if (agent.indexOf("Mozilla") >= 0) return "Mozilla";
        return "Other";
    }

    /**
     * @return the platform category of a user agent string
     */
    static String getPlatform(String agent)
    {
        // First match wins here too: a string containing both "Android" and "Linux" counts as
        // Android, and one with "iPhone" and "Mac" counts as iOS.
        if (agent.indexOf("Android") >= 0) return "Android";
        if (agent.indexOf("iPhone") >= 0 || agent.indexOf("iPad") >= 0) return "iOS";
        if (agent.indexOf("Windows") >= 0) return "Windows";
        if (agent.indexOf("Mac") >= 0) return "Macintosh";
        if (agent.indexOf("Linux") >= 0) return "Linux";
        return "Other";
    }
}
