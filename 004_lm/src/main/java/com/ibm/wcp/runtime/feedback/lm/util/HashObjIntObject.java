package com.ibm.wcp.runtime.feedback.lm.util;

//*******************************************************************
//*                                                                 *
//* File : HashObjIntObject.java                                    *
//* Description : Stores data for an ObjIntTable                    *
//*                                                                 *
//*******************************************************************
public class HashObjIntObject extends ObjectHashObject
{
	//**************
	// Data members
	//**************
	int value;
}
