package com.ibm.wcp.runtime.feedback.lm.util;

import java.util.Properties;

//*******************************************************************
//*                                                                 *
//* File : LMApp.java                                               *
//* Description : This takes the place of a main program            *
//*               LMMain should be called                           *
//*                                                                 *
//*******************************************************************
public abstract class LMApp
{
	//**************
	// Data members
	//**************	

	public LMMain main = new LMMain(this);
	/**
	 * Set after main, in field order, so it refers to the Properties object main held then. main
	 * receives this before the subclass constructor has run.
	 */
	public Properties g_prop = main.g_prop;
	
	//***********
	// Behaviors
	//***********
	public abstract int LMMain();

	// printUsage 
	public abstract void printUsage();
}
