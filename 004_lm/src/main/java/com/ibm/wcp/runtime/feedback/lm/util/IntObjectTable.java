/*
 * An int-keyed table of objects that adds no members of its own; all storage and lookup come from
 * UnsortedIntObjectTable.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

//*******************************************************************
//*                                                                 *
//* File : IntObjectTable.java                                      *
//* Description : Table of int keys to objects                      *
//*                                                                 *
//*******************************************************************
public class IntObjectTable extends UnsortedIntObjectTable
{
	//***********
	// Behaviors
	//***********
	public IntObjectTable()
	{
		// Holds no set-up beyond that of the parent's constructor.
		super();
	}
}
