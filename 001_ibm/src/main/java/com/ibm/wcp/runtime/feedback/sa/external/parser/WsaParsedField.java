package com.ibm.wcp.runtime.feedback.sa.external.parser;

/**
 * One parsed field of a web-usage record: its field ID (see
 * com.ibm.wcp.analysis.external.parser.WsaConstants, plus 81 to 85 for rule, action,
 * category, custom and rating key/value pairs) and its value.
 * The value is a byte[] (UTF-8 text), a WsaKeyValuePair for a key/value field, or a
 * java.util.Date (such as a java.sql.Timestamp) for the date-time field (31).
 */
public class WsaParsedField
{
    /** field ID */
    public int type;

    /** field value */
    public Object value;

    public WsaParsedField()
    {
    }

    public WsaParsedField(int type, Object value)
    {
        this.type = type;
        this.value = value;
    }

    public String toString()
    {
        return type + ":" + (value instanceof byte[] ? new String((byte[]) value, java.nio.charset.StandardCharsets.UTF_8) : String.valueOf(value));
    }
}
