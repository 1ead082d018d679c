/*
 * Builds JDBC connections to the LikeMinds database from settings on the class path. The
 * constructor reads lps.conf once and stores the data source name, user and password. From the
 * db.driver value it picks a JDBC driver class and a URL prefix, and for two of the branches it
 * also reads host and port from lmHost.properties. getConnection then joins that prefix with the
 * data source name into a URL. Errors while loading are printed and not thrown, so a failed setup
 * shows up later as a null connection.
 */
package com.ibm.wcp.analysis.likeminds;

import com.ibm.wcp.analysis.likeminds.db.JDBCConnection;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Provides methods to access the LikeMinds database
 */
public class LmConnectionFactory {

	private static final String copyright =
		"Licensed Materials - Property of IBM\n"
			+ "\n"
			+ "5724-B88\n"
			+ "\n"
			+ "\u00a9 Copyright IBM Corp.  2001, 2002";
	private static final String LMDB2 = "LMDB2";
	private static final String LMORACLE = "LMOracle";
	private static final String LMSQL = "LMODBC";
	private static final String DB2DRIVER = "COM.ibm.db2.jdbc.app.DB2Driver";
	private static final String ORACLEDRIVER = "oracle.jdbc.driver.OracleDriver";
	private static final String MSDRIVER = "com.ms.jdbc.odbc.JdbcOdbcDriver";
	private static final String SQLDRIVER = "com.merant.sequelink.jdbc.SequeLinkDriver";
	private static final String LPS_CONF = "lps.conf";
	private static final String LPS_DSNAME = "db.dsname";
	private static final String LPS_PW = "db.password";
	private static final String LPS_USERID = "db.username";
	private static final String LPS_DRIVER = "db.driver";
	private static final String LPS_LMHOST = "lmHost.properties";
	private static final String LPS_ORACLEHOST = "oracleHost";
	private static final String LPS_ORACLEPORT = "oraclePort";
	private static final String LPS_SQLHOST = "sqlHost";
	private static final String LPS_SQLPORT = "sqlPort";
	private static final String db2Prefix = "jdbc:db2:";
	private static final String oraclePrefix = "jdbc:oracle:thin:@";
	private static final String msPrefix = "jdbc:odbc:";
	private static final String sqlPrefix = "jdbc:sequelink://";
	
	
	private	String datasource;
	private	String password;
	private	String userid;
	private	String lmdbdll;
	private	String driver;
	private String oracleHost;
	private String oraclePort;
	private String sqlHost;
	private String sqlPort;
	
	/**
	 * Stays null until lps.conf is loaded, and a null prefix makes getConnection return null.
	 */
	private StringBuffer vendorPrefix = null;
	
	/**
	 * Starts true, so a missing lps.conf is caught by the null checks in getConnection. It is set
	 * false only when Class.forName fails.
	 */
	private boolean driverAvailable = true;
	
	/**
	 * the constructor read the lps.conf file for username, password and jdbc driver
	 */
	public LmConnectionFactory() {
		ClassLoader cd = null;
		try {
			try {
				cd = this.getClass().getClassLoader();
			} catch (Exception e) {
				System.out.println("Exception for getClassLoader");
			}
			if (cd != null) {
				InputStream fileInput = cd.getResourceAsStream(LPS_CONF);
				Properties prop = new Properties();
				
				if ( fileInput != null)  {

					prop.load(fileInput);
					fileInput.close();
					datasource = prop.getProperty(LPS_DSNAME);
					password = prop.getProperty(LPS_PW);
					userid = prop.getProperty(LPS_USERID);
					lmdbdll = prop.getProperty(LPS_DRIVER);
					
					// Created before the branches because buildOracleVendorPrefix and
					// buildSqlVendorPrefix append to it.
					vendorPrefix = new StringBuffer();
					// Matching is by substring and LMDB2 is tested first. A missing db.driver, or
					// a value containing LMDB2 together with another marker, therefore selects the
					// db2 prefix and driver.
					if ( lmdbdll == null || lmdbdll.indexOf(LMDB2) != -1) {
						vendorPrefix.append(db2Prefix);
						driver = DB2DRIVER;
					} else {
						if ( lmdbdll.indexOf(LMORACLE) != -1) {
							// Host and port must be read before the prefix is built. For host h
							// and port 1521 the prefix becomes jdbc:oracle:thin:@h:1521: and the
							// data source name is appended after the last colon.
							readOracleHostPort();
							buildOracleVendorPrefix();
							driver = ORACLEDRIVER;
						} else {
							if ( lmdbdll.indexOf(LMSQL) != -1){
								readSequelinkHostPort();
								buildSqlVendorPrefix();
								driver = SQLDRIVER;
							} else {
								// Any db.driver value without a known marker falls back to the
								// same db2 settings as a missing value.
								vendorPrefix.append(db2Prefix);
                            	driver = DB2DRIVER;
							}
						}
						
					}
					// Register the Driver class
					try {
						// Loading the class lets the driver register with DriverManager. A failure
						// disables getConnection for the life of this object.
						Class.forName(driver);
					} catch (Exception e) {
						driverAvailable = false;
						e.printStackTrace();
						System.out.println("Could not register driver = " + driver);
					}
					
				} else {
					System.out.println("Configuration input file not found, filename = "+LPS_CONF);
				}
			} // end if(cd != null) 
		} catch (FileNotFoundException e) {
			System.out.println("File not found exception "+e);
		} catch (IOException e) {
			System.out.println("IO Exception "+e);
		}

	}

	public JDBCConnection getConnection() {
		JDBCConnection connection = null;
		if (driverAvailable) {
			if(datasource != null && password != null && userid != null &&
				vendorPrefix != null)
			{
				// For prefix jdbc:db2: and data source LMDB the URL is jdbc:db2:LMDB. Returns null
				// when the driver failed to load or a setting is missing.
				String url = vendorPrefix.toString() +  datasource;
				connection = new JDBCConnection(url, userid, password);
			} else {
				System.out.println("datasource, password or userid is null");
			}
		}
		return connection;
	}
	
	/**
	 * Reads lmHost.properties separately from lps.conf. If that file is absent, the host and port
	 * stay null and StringBuffer.append writes them as the text null.
	 */
	private void readOracleHostPort() {
		try {
			ClassLoader cd = null;
			try {
				cd = this.getClass().getClassLoader();
			} catch (Exception e) {
				System.out.println("Exception for getClassLoader");
			}
			if (cd != null) {
				InputStream fileInput = cd.getResourceAsStream(LPS_LMHOST);
				Properties prop = new Properties();
				
				if ( fileInput != null)  {
					prop.load(fileInput);
					fileInput.close();
					oracleHost = prop.getProperty(LPS_ORACLEHOST);
					oraclePort = prop.getProperty(LPS_ORACLEPORT);
				}	
			}
		} catch (FileNotFoundException e) {
			System.out.println("File not found exception "+e);
		} catch (IOException e) {
			System.out.println("IO Exception "+e);
		}
	}
	
	private void readSequelinkHostPort() {
		try {
			ClassLoader cd = null;
			try {
				cd = this.getClass().getClassLoader();
			} catch (Exception e) {
				System.out.println("Exception for getClassLoader");
			}
			if (cd != null) {
				InputStream fileInput = cd.getResourceAsStream(LPS_LMHOST);
				Properties prop = new Properties();
            
				if ( fileInput != null)  {
					prop.load(fileInput);
					fileInput.close();
					sqlHost = prop.getProperty(LPS_SQLHOST);
					sqlPort = prop.getProperty(LPS_SQLPORT);
				}
			}
		} catch (FileNotFoundException e) {
			System.out.println("File not found exception "+e);
		} catch (IOException e) {
			System.out.println("IO Exception "+e);
		}
	}
	
	private void buildSqlVendorPrefix() {
		vendorPrefix.append(sqlPrefix);
		vendorPrefix.append(sqlHost);
		vendorPrefix.append(":");
		vendorPrefix.append(sqlPort);
		vendorPrefix.append(";");
	}
	
	private void buildOracleVendorPrefix() {
		vendorPrefix.append(oraclePrefix);
		vendorPrefix.append(oracleHost);
		vendorPrefix.append(":");
		vendorPrefix.append(oraclePort);
		vendorPrefix.append(":");
	}
}
