package com.ibm.wcp.runtime.feedback.sa.util;

import java.util.Arrays;

/**
 * A token value as kept in a cache: bytes compared by content.
 */
public class CacheObject
{
    private byte[] value;

    public CacheObject(byte[] aValue)
    {
        value = aValue;
    }

    public int hashCode()
    {
        return Arrays.hashCode(value);
    }

    public boolean equals(Object obj)
    {
        return (obj instanceof CacheObject) && Arrays.equals(value, ((CacheObject) obj).value);
    }
}
