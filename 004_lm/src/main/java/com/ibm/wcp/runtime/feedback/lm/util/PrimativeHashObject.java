package com.ibm.wcp.runtime.feedback.lm.util;

//*******************************************************************
//*                                                                 *
//* File : PrimativeHashObject.java                                 *
//* Description : Chain node of the int-keyed tables                *
//*                                                                 *
//*******************************************************************
public abstract class PrimativeHashObject
{
	//**************
	// Data members
	//**************
	PrimativeHashObject next;	// next entry of the same bucket
	int key;
}
