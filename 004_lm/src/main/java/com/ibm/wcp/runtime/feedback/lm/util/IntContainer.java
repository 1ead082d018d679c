package com.ibm.wcp.runtime.feedback.lm.util;

//*******************************************************************
//*                                                                 *
//* File : IntContainer.java                                        *
//* Description : Used when an int must be passed as an object by   *
//*               reference                                         *
//*                                                                 *
//*******************************************************************
public class IntContainer
{
	//**************
	// Data members
	//**************
	public int value = -1;
}
