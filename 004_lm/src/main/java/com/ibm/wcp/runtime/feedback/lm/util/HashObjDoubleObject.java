package com.ibm.wcp.runtime.feedback.lm.util;

//*******************************************************************
//*                                                                 *
//* File : HashObjDoubleObject.java                                 *
//* Description : Stores a double value under an object key         *
//*                                                                 *
//*******************************************************************
public class HashObjDoubleObject extends ObjectHashObject
{
	//**************
	// Data members
	//**************
	double value;
}
