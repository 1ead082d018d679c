// Stand-in for the application server's container component metadata (not available outside the server).
package com.ibm.ws.runtime.metadata;

public interface ContainerComponentMetaData extends ComponentMetaData
{
}
