/*
 * Shared string constants for the admin code. They cover a debug flag and the session and
 * home-path keys, plus nested groups naming the referer header, the request parameters, the login
 * action and its three result codes. The last group holds the resource bundle base names that
 * Resources loads when its class is initialized.
 */
package com.ibm.wcp.analysis.likeminds.db;

public interface Globals
{
	//***********************************************************************************************
	//global constants & keywords
	
	public static final String DEBUG_FLAG = "DEBUG";
	public static final String SESSION_KEY = "LMADMIN_SESSION";
	public static final String HOMEPATH_KEY = "HOMEPATH";

	public interface Headers
	{
		public static final String REFERER = "REFERER";
	}
	
	public interface Parameters
	{
		public static final String ACTION = "action";
		public static final String RESULT = "result";
		/**
		 * The request parameter for the home path has a different value from HOMEPATH_KEY, so the
		 * two cannot be used in place of each other.
		 */
		public static final String HOMEPATH = "HPATH";
		public static final String USERNAME = "username";
		public static final String PASSWORD = "password";
		public static final String HOST = "host";
		public static final String TARGET = "target";
	}
	
	public interface Actions
	{
		public static final String LOGIN = "login";
	}
	
	public interface LoginResults
	{
		public static final String SUCCESS = "success";
		public static final String FAILURE = "failure";
		public static final String ERROR = "error";
	}
	
	public interface Resources
	{
		//resource bundle names
		public static final String SQL = "LMAdminSQL";
		public static final String HELP = "LMAdminHelp";
		public static final String LABEL = "LMAdminLabels";
		public static final String GENERAL = "LMAdminGeneral";
		public static final String HOSTS = "lmhosts";		
	}

}
