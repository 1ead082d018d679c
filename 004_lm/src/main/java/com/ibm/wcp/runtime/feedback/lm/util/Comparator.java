package com.ibm.wcp.runtime.feedback.lm.util;

//*******************************************************************
//*                                                                 *
//* File : Comparator.java 	                                        *
//* Description : Interface for comparing two objects               *
//*																	*
//*******************************************************************
public interface Comparator
{
	//***********
	// Behaviors
	//***********
	boolean compare(Object x, Object y);
}
