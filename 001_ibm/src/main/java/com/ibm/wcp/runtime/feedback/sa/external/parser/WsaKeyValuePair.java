package com.ibm.wcp.runtime.feedback.sa.external.parser;

/**
 * The value of a key/value field: its pairs (null entries are skipped) and the whole
 * pair string "k1=v1&k2=v2" in UTF-8 bytes (may be null).
 */
public class WsaKeyValuePair
{
    public WsaKeyValue[] keyValue;

    public byte[] keyValuePairString;

    public WsaKeyValuePair()
    {
    }

    public WsaKeyValuePair(WsaKeyValue[] keyValue, byte[] keyValuePairString)
    {
        this.keyValue = keyValue;
        this.keyValuePairString = keyValuePairString;
    }

    public String toString()
    {
        return keyValuePairString == null ? null : new String(keyValuePairString, java.nio.charset.StandardCharsets.UTF_8);
    }
}
