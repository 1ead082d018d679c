package com.ibm.wcp.runtime.feedback.lm.tools.sifter;

import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;

import java.util.ArrayList;

/**
 * This will contain all of the methods necessary to properly setup the
 * calls to a baseSifter's siftUser.  This is a runnable work task.
 * It will be setup with a handle to the slave so that it may do the callbacks
 * and it will contain a list of sifters so that it can call each
 * baseSifter's siftUser method.  It is declared here in the top level package
 * space so that a SifterSlave can do multiple threaded siftUser-type work
 */
public class siftDispatcher implements Runnable
{

  /**
   * doneSifting() is called on it exactly once per run().
   */
  SifterSlave m_slave;  // handle back to the slave
  PrefUser m_pUser;    // the siftee
  /**
   * The slave's own sifter list, shared by every dispatcher rather than copied.
   */
  ArrayList m_siftInst;  // list of sifters to iterate over
  boolean m_boolPrioritySiftee; // boolean flag to track the origin of this puppy

  /**
   * Sets the class members
   */
   public siftDispatcher(SifterSlave slave,
                         PrefUser pUser,
                         ArrayList siftInst,
                         boolean boolPrioritySiftee)
   {

     m_slave = slave;
     m_pUser = pUser;
     m_siftInst = siftInst;
     m_boolPrioritySiftee = boolPrioritySiftee;
   }

   /**
    * This is the workhorse method that will actually call the
    * all the available sifter subtypes for a given SifterSlave engine config list.
    */
   public void run()
   {

     // DEBUG DEBUG DEBUG ------------------------------
     if( m_slave.isVerbose() )
     {

       if( m_boolPrioritySiftee )
         Logger.getLogger("Sifter").debug("Sifting priority user " + m_pUser.getID() );
       else
         Logger.getLogger("Sifter").debug("Sifting user " + m_pUser.getID() );

     } // end verbose logging -------------------------------

     // priority users on more than one sifter are only sifted
     // by the sifters that report they need it
     if( m_boolPrioritySiftee && (1 != m_siftInst.size()) )
     {

       // build a list of things to sift against
       boolean [] toSift = new boolean[m_siftInst.size()];

       // count the sifters that need this user
       int iNumChanged = 0;
       // Every sifter is asked before any sift runs, so an earlier sift cannot change a later
       // needSifting() answer.
       for( int i = 0; i < m_siftInst.size(); i++ )
       {

         toSift[i] = ((BaseSifter)m_siftInst.get(i)).needSifting( m_pUser );

         if( toSift[i] )
           iNumChanged += 1;

       } // end foreach engine building toSift array()

       // sift against each one that needs it, or against all
       // of them if none reported a need
       for( int i = 0; i < m_siftInst.size(); i++ )
       {

         // sift against this one
         if( (0 == iNumChanged) || (toSift[i]) )
         {

           // DEBUG DEBUG DEBUG --------------------------------
           if( m_slave.isVerbose() )
             Logger.getLogger("Sifter").debug("Sifting user " +
                m_pUser.getID() + " for " + m_slave.getSiftGroup().get(i) );

           ((BaseSifter)m_siftInst.get(i)).siftUser(m_pUser);

         } // end allowedToSiftHere check -----------------------

       } // end foreach sifter doing the actual user calls

     } // end special case handling
     else
     {

       // Random users, and priority users when there is exactly one sifter, go through every
       // sifter without a needSifting() check.
       for( int i = 0; i < m_siftInst.size(); i++ )
       {

         ((BaseSifter)m_siftInst.get(i)).siftUser(m_pUser);

       } // end foreach sifter

     } // end catchall handling

     // we are done
     m_slave.doneSifting( m_pUser );

   } // end run()

} // end class siftDispatcher
