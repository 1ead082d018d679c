package com.ibm.wcp.runtime.feedback.lm.util;

//*******************************************************************
//*                                                                 *
//* File : BoolContainer.java                                       *
//* Description : Used when a boolean must be passed as an object   *
//*               by reference                                      *
//*                                                                 *
//*******************************************************************
public class BoolContainer
{
	//**************
	// Data members
	//**************
	public boolean value = false;
}
