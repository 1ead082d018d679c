package com.ibm.wcp.runtime.feedback.sa.webmart;

/**
 * The base SQLCmd interface that is required as a type for performing the
 * execution of a DB command.
 */
public interface DBSQLCmdInterface {

  public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724S31, \u00a9 Copyright IBM Corp. 2007 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  /**
   * Performs the executions of this command. All exception and connection
   * handling processing must take place within this method unless otherwise
   * stated.
   * 
   * @throws DBSQLCmdException
   */
  public void execute() throws DBSQLCmdException;
  
	/**
	 * Gets the execution vector containing all of the flag bits that will need to be set/reset/checked within different
	 * execution points and allow base logic for method layout.
	 * @return execution vector for setting/resetting/verifying flagged points
	 */
	public long getExecutionAttributes();

	/**
	 * Adds bits to the vector for flagging various aspects of the execution logic.
	 * @param executionFlags - bits to add to the execution vector
	 */
	public void setExecutionAttributes(long executionFlags);

}
