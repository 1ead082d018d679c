// Stand-in for the application server's component metadata (not available outside the server).
package com.ibm.ws.runtime.metadata;

public interface ComponentMetaData
{
    Object getModuleMetaData();
}
