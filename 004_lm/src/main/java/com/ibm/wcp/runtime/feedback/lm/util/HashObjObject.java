package com.ibm.wcp.runtime.feedback.lm.util;

//*******************************************************************
//*                                                                 *
//* File : HashObjObject.java                                       *
//* Description : Stores an object value under an int key           *
//*                                                                 *
//*******************************************************************
public class HashObjObject extends PrimativeHashObject
{
	//**************
	// Data members
	//**************
	Object value;
}
