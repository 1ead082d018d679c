package com.ibm.wcp.runtime.feedback.lm.util;

//*******************************************************************
//*                                                                 *
//* File : HashDoubleObject.java                                    *
//* Description : Stores data for an IntDoubleTable                 *
//*                                                                 *
//*******************************************************************
public class HashDoubleObject extends PrimativeHashObject
{
	//**************
	// Data members
	//**************
	double value;
}
