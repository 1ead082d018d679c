package com.ibm.wcp.runtime.feedback.lm.util;

import java.util.Random;

//*******************************************************************
//*                                                                 *
//* File : PrefUtil.java                                            *
//* Description : String helpers for building SQL and ids           *
//*                                                                 *
//*******************************************************************
public class PrefUtil
{
	//**************
	// Data members
	//**************
	static final String RANDOM_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	static Random random = new Random();

	//***********
	// Behaviors
	//***********
	/**
	 * Replaces every occurrence of token in str with value, e.g. "$table" in a SQL template.
	 */
	public static String str_subst(String str, String token, String value)
	{
		return str.replace(token, value);
	}

	/**
	 * Joins two lists of names with a comma; an empty first part gives the second alone.
	 */
	public static String str_comma_cat(String first, String second)
	{
		if(first == null || first.length() == 0)
		{
			return second;
		}
		return first + ", " + second;
	}

	/**
	 * Returns length random letters and digits.
	 */
	public static String createRandomString(int length)
	{
		StringBuffer buf = new StringBuffer(length);
		for(int i = 0; i < length; i++)
		{
			buf.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
		}
		return buf.toString();
	}
}
