package com.ibm.wcp.analysis.event;

import java.io.Serializable;

/**
 * Base class for the server events handled by the analysis service.
 */
public class Event implements Serializable
{

}
