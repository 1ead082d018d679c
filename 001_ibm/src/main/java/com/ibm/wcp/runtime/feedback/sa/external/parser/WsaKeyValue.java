package com.ibm.wcp.runtime.feedback.sa.external.parser;

import java.util.Arrays;

/**
 * One key and its value in a key/value field. The key is UTF-8 bytes; the value is a
 * byte[] (UTF-8) when it reaches the web mart. Equal by content.
 */
public class WsaKeyValue
{
    public byte[] key;

    public Object value;

    public WsaKeyValue()
    {
    }

    public WsaKeyValue(byte[] key, Object value)
    {
        this.key = key;
        this.value = value;
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof WsaKeyValue))
            return false;
        WsaKeyValue other = (WsaKeyValue) obj;
        if (!Arrays.equals(key, other.key))
            return false;
        if (value instanceof byte[] && other.value instanceof byte[])
            return Arrays.equals((byte[]) value, (byte[]) other.value);
        return value == null ? other.value == null : value.equals(other.value);
    }

    public int hashCode()
    {
        return toString().hashCode();
    }

    /**
     * @return "key=value"
     */
    public String toString()
    {
        String v = (value instanceof byte[]) ? new String((byte[]) value, java.nio.charset.StandardCharsets.UTF_8) : String.valueOf(value);
        return (key == null ? "" : new String(key, java.nio.charset.StandardCharsets.UTF_8)) + "=" + v;
    }
}
