package com.ibm.wcp.runtime.feedback.lm.tools.sifter;

import com.ibm.wcp.runtime.feedback.lm.tools.UtilityServlet;

/**
 * Runnable that executes the sifter slave and stops the master
 * once the slave has finished.
 */
public class SlaveDispatcher implements Runnable
{
  // members to be used to start the sifterSlave
  UtilityServlet m_master;
  SifterSlave m_slave;

  public SlaveDispatcher(UtilityServlet master, SifterSlave slave)
  {

    m_master = master;
    m_slave = slave;
  }

  /**
   * The master is stopped once the slave leaves its outer loop and run() returns.
   */
  public void run()
  {

    // just call the run of sifterSlave
    m_slave.run();

    // we are done so call the master and make sure this happens
    m_master.stop();
  }
}
