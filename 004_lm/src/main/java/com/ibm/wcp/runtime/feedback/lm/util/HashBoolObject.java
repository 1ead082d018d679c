package com.ibm.wcp.runtime.feedback.lm.util;

//*******************************************************************
//*                                                                 *
//* File : HashBoolObject.java                                      *
//* Description : Stores data for an IntBoolTable                   *
//*                                                                 *
//*******************************************************************
public class HashBoolObject extends PrimativeHashObject
{
	//**************
	// Data members
	//**************
	boolean value;
}
