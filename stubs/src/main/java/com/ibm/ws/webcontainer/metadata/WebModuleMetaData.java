// Stand-in for the application server's web module metadata (not available outside the server).
package com.ibm.ws.webcontainer.metadata;

public interface WebModuleMetaData
{
    boolean isServlet23OrHigher();
}
