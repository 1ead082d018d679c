// Stand-in for the application server's accessor of the metadata of the component running on a
// thread. Outside the server no component runs, so the metadata is null.
package com.ibm.ws.threadContext;

import com.ibm.ws.runtime.metadata.ComponentMetaData;

public class ComponentMetaDataAccessorImpl
{
    private static final ComponentMetaDataAccessorImpl accessor = new ComponentMetaDataAccessorImpl();

    public static ComponentMetaDataAccessorImpl getComponentMetaDataAccessor()
    {
        return accessor;
    }

    public ComponentMetaData getComponentMetaData()
    {
        return null;
    }
}
