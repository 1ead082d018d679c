package com.ibm.wcp.runtime.feedback.lm.util;

//*******************************************************************
//*                                                                 *
//* File : PrimativeKeyTable.java                                   *
//* Description : Bucket array of the int-keyed tables              *
//*                                                                 *
//*******************************************************************
public class PrimativeKeyTable
{
	//**************
	// Data members
	//**************
	// Each subclass allocates the array with its own node type, which keeps the casts of its
	// entries valid. capacity is the bucket count that clear allocates again.
	PrimativeHashObject[]	dataList;
	int capacity;
}
