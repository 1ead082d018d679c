// Stand-in for the application server's EJB component metadata (not available outside the server).
package com.ibm.websphere.csi;

public interface EJBComponentMetaData
{
    int getEJBModuleVersion();
}
