package com.ibm.wcp.runtime.feedback.lm.tools.sifter;

import com.ibm.wcp.runtime.feedback.lm.LMStrings;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.share.PrefEngine;
import com.ibm.wcp.runtime.feedback.lm.share.PrefMentorSetInfo;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRowSet;
import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;
import com.ibm.wcp.runtime.feedback.lm.util.BoolContainer;
import com.ibm.wcp.runtime.feedback.lm.util.IntList;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;
import com.ibm.wcp.runtime.feedback.lm.util.PrefAppLock;
import com.ibm.wcp.runtime.feedback.lm.util.SifterLock;
import com.ibm.wcp.runtime.feedback.lm.util.ThreadPool;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

/**
 * This class is responsible for all of the sifters setup, and it is what the
 * actual sifting threads per sifter configuration are run on. This is a single
 * threaded mode of operation where one of these SifterSlave controlled threads
 * is responsible for coordinating the sifting of users over all the engine
 * configurations to be sifted with this sifter slave. The sifting logic is
 * designed such that even though you can split one engine configuration into
 * multiple configurations to be sifted it may not make sense to do so because
 * in this case each sifter slave will get the users not sifted by another
 * slave. If you place multiple engines to be sifted by one slave it reduces
 * the amount of users retrieved by a value = 1/num engine configs by removing
 * the unnessecary user queries.
 */
public class SifterSlave
{

  // list of engines that this SifterSlave is responsible for -------
  // any additional engines must have the same MentorSetID in order to be accepted
  ArrayList m_siftList; // engine configurations

  // used to hold the actual sifter objects
  ArrayList m_siftInstance = new ArrayList(); // list of sifter objects

  // the database & locking objects used for this Sifter to handle dup user retrieval
  PrefDB m_db;  // database handle for sifting
  /**
   * Created in init() once the priority column name and constraint are known; it hands out
   * priority user IDs and reports whether a mentor pool build is active.
   */
  SifterLock sifterLock;

  // timing / interval / logging members ----------------------
  // these are used to time of update / reporting related tasks
  boolean m_boolVerbose;     // logging off by default
  /**
   * Only the presence of the "verbose" and "rebuildmentors" keys is checked, not their values.
   */
  Properties m_property;     // options passed in

  // sift priority members -----------------------------------
  // list of user IDs which still need to be sifted
  IntList m_sifteeList = new IntList();

  // flags used for timing / logic with sleeping and sift priority
  boolean m_boolOnlySiftPri;  // sift only priority users, sleep when there are none
  /**
   * Multiplied by 1000 for the wait in getNextSiftee(); for example, 60 becomes 60000 ms.
   */
  long m_updateInterval;    // interval in seconds to check for siftPri
  /**
   * Set by init() to at least 100, with a default of 250.
   */
  int m_lMaxPerFetch;      // number of users per fetch
  int m_lLastMaxSiftPri;    // is set to the last siftPri max
  /**
   * Refreshed each time fillSiftPriList() asks the sifter lock for more IDs.
   */
  long m_lastMaxCheck;      // is set very initially and on each check for siftPri's

  // queries used for pulling in the sift priorites and resetting them
  String m_strSifterPriorityName; // name of field used for sifting priority
  /**
   * May stay null; null or blank means no extra constraint.
   */
  String m_strSifterConstraint;  // constraint joined with sifting priority name to prioritize users
  String m_strClearSiftPriSQL;  // used to set sift priorities to 0 after sifting
  /**
   * Selects only users whose priority is positive and equal to the table's current maximum, so
   * every tied user is returned together.
   */
  String m_strGetSiftPri;

  // thread counter for multiple threads of siftProcess
  int m_lNumSiftThreads;

  // members for thread safe api / synchronization
  Object m_slaveLock = new Object();
  boolean m_boolStop;  // tells this thread to stop
  boolean m_boolPause;  // flag to tell this thread to pause
  /**
   * Event codes: 1 stop, 2 pause, 3 resume, 4 build mentors, 5 reload mentor pool, 6 sifting. Read
   * and written by several threads, always changed under m_slaveLock.
   */
  int m_iNextEvent;    // current state with pause / stop control
  /**
   * Engine names joined with a trailing space, for example "A B ".
   */
  String m_strName = "";  // name of this sifterSlave(cat of engine names)


  /**
   * Replaced on every pass of initSifter().
   */
  PrefAppLock mentorPoolLock = null;

  /**
   * Initializes the SifterSlave with the database, siftList, and priority list
   * that it is responsible for
   */
  public SifterSlave( PrefDB db,
                      ArrayList siftList,
                      Properties prop)
  {

    m_db = db;
    m_boolStop = false;
    // Starts in the sifting state, so a first notify(6) is dropped as a duplicate.
    m_iNextEvent = 6; // same as start sifting

    m_siftList = siftList;
    m_property = prop;

    // default setup for timing / configuration members
    m_lMaxPerFetch = 0;
    m_lLastMaxSiftPri = 0;
    // The first priority check is timed from construction.
    m_lastMaxCheck = System.currentTimeMillis();
    m_updateInterval = 0;
    m_boolVerbose = false;
    m_boolOnlySiftPri = false;
    m_boolPause = false;
    m_lNumSiftThreads = 0;

    // Must come after m_siftList and m_property are set, and after the defaults above, because it
    // reads both and overwrites those defaults from configuration.
    init();

  } // end constructor() -----------------------------

  /**
   * This is how to control this sifterSlave. It determines what is acceptable
   * or not based on the internal state and notifies any waiting mentor building
   * threads. There are a couple situations that require hystersis to maintain
   * correctness like a pause followed by a stop.
   */
  public void notify(int iEvent)
  {

    // Taken before the lock so the log shows when the request arrived, not when it was handled.
    Date currTime = new Date();
    String strNotifyTime = currTime.toString();

    // Holding the lock keeps the flag update and the wake-up together, so a thread in pause() or
    // getNextSiftee() cannot miss the change.
    synchronized( m_slaveLock )
    {

      // the same event twice in a row is ignored
      if( m_iNextEvent == iEvent )
        return;

      m_iNextEvent = iEvent;

      // this sets the stop flag to true
      if( m_iNextEvent == 1 )
      {

        // m_boolPause is left as it is; pause() tests stop() first, so a stop that follows a pause
        // still releases a blocked thread.
        m_boolStop = true;

        // inform the logger
        if( m_boolVerbose )
          Logger.getLogger("Sifter").debug("Stop request" +
                                                        " for instance " +
                                                        m_strName +
                                                        " at " + strNotifyTime);

        // cause each sifter to stop as well
        for( int i = 0; i < m_siftInstance.size(); i++ )
          ((BaseSifter)m_siftInstance.get(i)).notifyStop();

      } // end stop handling ----------------------------
      else if( m_iNextEvent == 2 )
      {

        // tell the sifter to pause
        m_boolPause = true;

        // inform the logger
        if( m_boolVerbose )
          Logger.getLogger("Sifter").debug("Pause request" +
                                                        " for instance " +
                                                        m_strName +
                                                        " at " + strNotifyTime);

      } // end pause handling --------------------------
      else if( m_iNextEvent == 3 )
      {

        // set the next event so that sifting will start again
        m_boolPause = false;

        // inform the logger
        if( m_boolVerbose )
          Logger.getLogger("Sifter").debug("Resume request" +
                                                        " for instance " +
                                                        m_strName +
                                                        " at " + strNotifyTime);

      } // end resume handling -------------------------
      else if( m_iNextEvent == 4 )
      {

        // inform the logger
        if( m_boolVerbose )
          Logger.getLogger("Sifter").debug("Build mentor request" +
                                                        " for instance " +
                                                        m_strName +
                                                        " at " + strNotifyTime);

      } // end rebuild mentor handling -------------------
      else if( m_iNextEvent == 5 )
      {

        // inform the logger
        if( m_boolVerbose )
          Logger.getLogger("Sifter").debug("Reload mentor pool " + m_strName);

      } // end reload mentor handling
      else
      {

        // inform the logger
        if( m_boolVerbose )
          Logger.getLogger("Sifter").debug("Unknown event " +
                                                        iEvent +
                                                        " for instance " +
                                                        m_strName +
                                                        " at " + strNotifyTime);

      } // end "other" event handling

      // tells the sifting slave to re-examine any decision to sift
      // or to tell the pool lock that it is waiting on a build of mentors
      m_slaveLock.notify();

    } // rel slave lock ---------------------------------

  } // end notify() --------------------------------

  /**
   * SifterSlave is a separate thread of execution and has this work task
   * as its main task of selecting and sifting users
   */
  public void run()
  {

    // determine if the mentor sets need to be rebuilt also
    boolean boolRedoPool = (m_property.getProperty("rebuildmentors") != null);

    // Each pass rebuilds the sifters, sifts until keepSifting() fails, then tears down and starts
    // again; only the break below leaves the loop.
    while( true )
    {

    // ok now initialize and start sifting setup
    Logger.getLogger("Sifter").debug("\nStarting sifter instance " +
        m_strName + " at " + new Date());

    // adds sifters for each engine configuration and builds/loads mentors
    if( stop() || (false == initSifter(boolRedoPool) ) )
      break;

    boolRedoPool = false;

    // block here to wait for a start sifting event
    // if the notify called removes the pause and leaves the next state at
    // sifting it is ok then the Sifter continues thru to do sifting work
    pause();

  // DEBUG -----------------------------------------------
    if( m_boolVerbose )
      Logger.getLogger("Sifter").debug(" Begin sifting :  " + m_strName );

    // set up the next routine to use a simple thread pool which has
    // been extended to handle threads with multiple dependencies
    ThreadPool siftThreads = new ThreadPool(m_lNumSiftThreads,
                                            m_lNumSiftThreads,
                                            m_lNumSiftThreads,
                                            0,
                                            true);

    // tells whether the siftee came from the priority list
    BoolContainer boolPrioritySiftee = new BoolContainer();

    // signal that we are starting sift process
    sifterLock.determinePoolBuilding();

    // sift the sift list as long as we haven't been interrupted
    // to either stop or pause. Also don't start a sift when
    // a build mentor call has been received

    while( !stop() && keepSifting() )
    {

      // Returns null when a stop arrives, the state is no longer 6, or a priority-only sleep times
      // out; the loop then re-tests keepSifting().
      PrefUser pUser = getNextSiftee( boolPrioritySiftee );

      // blocks if a pause is requested
      pause();

      // process siftee
      if( (pUser != null) && pUser.isLoaded() )
      {

        // subclass of runnable that will do work for a specific user
        // on a number of selected engine configurations
        siftDispatcher siftRunner =
        new siftDispatcher(this, pUser, m_siftInstance, boolPrioritySiftee.value);

        // Every dispatcher shares m_siftInstance, which term() empties only after destroy(true)
        // has waited for started sifts.
        siftThreads.addWork( siftRunner );

      } // end pUser processing ---------------------------

    } // end total while loop --------------------------

    // we are done no more work to be given to sifter threads
    sifterLock.releaseLock();

    // signal thread pool to shutdown and wait for those outstanding
    // sifts that have been started to finish
    siftThreads.destroy( true );

    // do cleanup and restart the thread once again
    term();

  // DEBUG -----------------------------------------------
    Logger.getLogger("Sifter").debug(" Sifter instance " +
        m_strName + " restarting at " + new Date());

    } // end outer-most while loop -------------------------

  // DEBUG ----------------------------------------------
    if( m_boolVerbose )
      Logger.getLogger("Sifter").debug(" Sifter instance quiting : " +
          m_strName );

  // do last cleanup of structures and any resources
    term();

  } // end run() -------------------------------------

  /**
   * Is the logging to be on.
   */
  public boolean isVerbose() { return(m_boolVerbose); }

  /**
   * Called from siftDispatcher per user on completion of sift process
   */
  public void doneSifting( PrefUser toUser )
  {

    // dont do any commits or cleanup if we are going to shut down
    if( !stop() )
    {

      // commit mentors for this toUser
      toUser.commit();

      // the sift priority user has been processed so we can reset after commit
      sifterLock.doneSifting( toUser );

    } // end done sifting user routine ---------------------------

  } // end doneSifting() ----------------------------------------

  /**
   * Returns the engine configurations sifted by this slave
   */
  public ArrayList getSiftGroup() { return( m_siftList ); }

  /**
   * Whether a stop has been requested
   */
  public boolean stop() { return( m_boolStop ); }

  /**
   * Is responsible for selecting a priority or random user to sift.
   * if boolOnlySiftPri is true then this routine calls
   * sleep on its lock and relies on the updateInterval to wake it up to
   * go and check for more priority sifts to do
   */
  private PrefUser getNextSiftee( BoolContainer container )
  {

    PrefUser toUser = null;
    boolean boolPrioritySiftee = false;

    // select another usr until we have a good one to sift...
    // continue only when a usr to sift is found
    while( !stop() && ( m_iNextEvent == 6 ) &&
           ( (toUser == null) || (! toUser.isLoaded()) )
         )
    {

      // first try the priority list
      toUser = getPrioritySiftee();

      // did this guy come from a priority
      if( toUser != null )
      {

        // mark this user as from a priority
        boolPrioritySiftee = true;
        // Loops back so an unloaded priority user makes the loop try the next one, and a loaded
        // one ends it.
        continue;
      }

      // only priority users are to be sifted, so sleep until the next check
      if( m_boolOnlySiftPri )
      {

      // DEBUG DEBUG DEBUG ---------------------------------------
        if( m_boolVerbose )
          Logger.getLogger("Sifter").debug("No sift pri's going to sleep");

        // A notify() from any event wakes this early and the loop retries at once. A full timeout
        // returns null so the caller re-checks its state. An interval of 0 waits until notified
        // and then always returns null.
        long startTime;
        synchronized( m_slaveLock )
        {

          startTime = System.currentTimeMillis();
          try { m_slaveLock.wait(m_updateInterval*1000); }
          catch( InterruptedException e ) { }

        } // rel slave lock --------------------------------

        // the full interval elapsed without being woken up
        if( startTime + (m_updateInterval*1000L) <= System.currentTimeMillis() )
          return null;

        // DEBUG DEBUG DEBUG ---------------------------------------
        if( m_boolVerbose )
          Logger.getLogger("Sifter").debug("Coming out of sleep to check sift pri");

        // ok game time again
        toUser = null;
        // Re-tests stop and the state before querying priorities again.
        continue;

      } // end boolOnlySiftPri processing ----------------------------

      // no priority users remain so pick a random one
      boolPrioritySiftee = false;
      toUser = m_db.getRandomUser();

    } // end selection loop -----------------------------------

    // tell the master calling unit that this is/was a highPriSiftee or not
    container.value = boolPrioritySiftee;

    // Callers must still check isLoaded(), because a stop can end the loop while holding an
    // unloaded user.
    return( toUser );

  } // end getNextSiftee() --------------------------

  /**
   * Returns 1 if priority siftees are available, refilling the list
   * when it is empty, otherwise 0
   */
  private int getSifteeList()
  {

    // check if we have any left
    if( m_sifteeList.size() > 0 )
      return(1);

    // try refilling the list
    fillSiftPriList( m_lMaxPerFetch );

    // Reports 1 or 0, not the number of IDs fetched.
    if( m_sifteeList.size() > 0 )
      return(1);
    else
      return(0);

  } // end getSifteeList() ---------------------------

  /**
   * Takes the next user from the list of sift priority IDs,
   * refilling the list when it is empty. Returns null if there is none.
   */
  private PrefUser getPrioritySiftee()
  {

    PrefUser toUser = null;

    // get list of users
    int retVal = getSifteeList();
    // No priority IDs left even after a refill.
    if( retVal <= 0 )
      return( toUser );

    // ok ready to get a user from priority list

    // always take the last index
    int sifteeID = m_sifteeList.remove( m_sifteeList.size()-1 );

    // load up this puppy into the guy that will be sifted
    toUser = PrefUser.findUser( m_db, sifteeID, true );

    // May be unloaded; getNextSiftee() then keeps looking.
    return( toUser );

  } // end getPrioritySiftee()

  /**
   * This method actually goes into the database and pulls out some
   * number that the we might be able to handle in memory.
   * When this routine returns the calling dispatcher should check again
   * for the number of users to sift
   */
  private int fillSiftPriList( int lMaxToFetch )
  {

    // record the new pull check
    m_lastMaxCheck = System.currentTimeMillis(); // ms since 1970

    // enter lock to get another fillPri list
    if( !sifterLock.acquireLock( m_sifteeList, lMaxToFetch ) )
      return(0);

    // m_sifteeList now is filled with new entries
    // return this also for immediate user
    return( m_sifteeList.size() );

  } // end fillSiftPriList() ------------------------

  /**
   * Resets the sifting priorities to 0 in order to allow the next
   * sift of a user to not have the priority on whatever engine
   * config that priority is to be sifted for.
   * This method is no longer used in this SifterSlave.
   */
  private boolean clearSiftPri( PrefRowSet users )
  {

    // use the update fields interface to reset the needful
    return( m_db.updateFields(m_strClearSiftPriSQL, users ) );

  } // end clearSiftPri() -----------------------------

  /**
   * Adds the ratingSifter / or the saturn edif sifters to this main sift loop
   * if they are supported, then rebuilds and loads the mentor pools while
   * holding the mentor pool lock.
   */
  private boolean initSifter( boolean boolRebuildPool )
  {

    BaseSifter pSifter = null;
    PrefEngine pEngine = null;

    // init the sifter list
    m_siftInstance = new ArrayList();

    // for each engine it will create a made for sifting a sifter
    for( int i = 0; i < m_siftList.size(); i++ )
    {

      // get this engine
      pEngine = m_db.getEngine( (String)m_siftList.get(i) );

      // Cleared on each pass so the type checks below decide alone.
      pSifter = null;

      // check for a rating set ----------------------------------
      if( -1 != pEngine.getRatingSetID() )
      {

        // A rating set wins when an engine has both a rating set and a transaction family.
        pSifter = new RatingSifter(pEngine, m_boolVerbose);

      } // end checking for ratingSifter handling ---------------------

      // check for zelda edif model ---------------------------------
      else if( -1 != pEngine.getTransactionFamilyID() )
      {

        pSifter = new SaturnSifter( pEngine, m_boolVerbose );

      } // end zelda(zab) edif type ---------------------------------

      // error handling only 2 acceptable engines types for sifting
      else
      {

        // Engines of neither type are skipped, so m_siftInstance can be shorter than m_siftList,
        // or empty.
        Logger.getLogger("Sifter").error(
          MessageFormat.format(
          LMStrings.getText(LMStrings.IDS_SIFTERSLAVE_NO_ACCEPTABLE_ENGINE),
          m_siftList.get(i)));
        // The sifter is not added; the loop moves to the next engine.
        continue;

      } // end unknown engine handling ------------------------------

      // DEBUG DEBUG DEBUG ------------------
      if( m_boolVerbose )
        pSifter.dumpConfig();

      // store this sifter for later use
      m_siftInstance.add( pSifter );

    } // end foreach sifter engine loop ---------------------------------

    // acquire this lock.. if its taken then some builder is up and
    // we will block until we get complete access to the pool
    mentorPoolLock = new PrefAppLock(
           4, m_strSifterPriorityName );

    // try to take the lock and build
    if( mentorPoolLock.acquireLock() )
    {

    // now handle all of the sifter building -------------------------
    for( int i = 0; !stop() && i < m_siftInstance.size(); i++ )
    {

      // Read under the lock because notify() can set event 4 from another thread.
      boolean doRebuild = false;

      // check for a request coming in asking for a rebuild
      synchronized( m_slaveLock )
      {

        // two types of rebuild one directed by the command line to the slave
        // and one directed by the builder on individual sifters
        doRebuild = (boolRebuildPool ||
                       (m_iNextEvent == 4) ||
                       ((BaseSifter)m_siftInstance.get(i)).doPoolRebuild());

      } // rel slave lock -------------------------------------

      // The rebuild runs before the load, so the loaded pool includes it.
      if( doRebuild )
      {
        Logger.getLogger("Sifter").debug("Starting rebuild mentor pool for " +
                                 ((BaseSifter)m_siftInstance.get(i)).getName() +
                                 " at " + new Date());
        // run the rebuild method
        if( !((BaseSifter)m_siftInstance.get(i)).rebuildMentorPool() )
        {
          // A failed rebuild is only logged; the existing pool is still loaded below.
          Logger.getLogger("Sifter").debug("Rebuild mentor pool for " +
                                 ((BaseSifter)m_siftInstance.get(i)).getName() +
                                 " aborted at " + new Date());
        } // end of run rebuild ------------------------------
        else
        {
          Logger.getLogger("Sifter").debug("Rebuild mentor pool for " +
                                 ((BaseSifter)m_siftInstance.get(i)).getName() +
                                 " finished at " + new Date());
        } // end of run rebuild ------------------------------

      }

      // now load the mentor set from the database
      Logger.getLogger("Sifter").debug("Starting load mentor pool for " +
                             ((BaseSifter)m_siftInstance.get(i)).getName() +
                               " at " + new Date());
      // run the load mentor method
      if( !((BaseSifter)m_siftInstance.get(i)).init() )
      {
        // A failed load is only logged and the sifter stays in the list.
        Logger.getLogger("Sifter").debug("Load mentor pool for " +
                             ((BaseSifter)m_siftInstance.get(i)).getName() +
                               " aborted at " + new Date());
      } // end of run load ------------------------------
      else
      {
        Logger.getLogger("Sifter").debug("Load mentor pool for " +
                             ((BaseSifter)m_siftInstance.get(i)).getName() +
                               " finished at " + new Date());
      } // end of run load ------------------------------

    } // end checking for member "stop()" interruption and error handling

    // release the lock after all of the rebuilding and loading of the mentor sets
    mentorPoolLock.releaseLock();

    } // end if mentor lock was acquired

    // set the next state to sifting unless a pause has been requested
    synchronized( m_slaveLock )
    {

      // A pause requested during setup is kept so pause() in run() blocks. Any other state, such
      // as a build request, is consumed and sifting resumes.
      if( m_iNextEvent != 2 )
      {
        m_iNextEvent = 6;
      }

      // Always returns true, so run() leaves its loop only through stop().
      return( true );

    } // rel slave lock ---------------------------------------

  } // end initSifter() -----------------------------------------

  /**
   * Used by internal threads to determine if we should keep sifting.
   * This routine checks for:
   * the following:
   * 1) the state we are in is not a build/reload/stop state
   * 2) the poolBuilding routine is false indicating that there is no build active
   *    at this point in time.
   *
   * It is invoked by the main dispatch loop searching for users to sift.
   * This routine either returns true or returns false immediately.  This is used
   * to pull out of the for loop and therefore out of the sifting cycle until it
   * is ready.  The poolBuilding flag is used to prevent threaded locking situations
   * simple testing of the builder UTIL event type at the highest level is not sufficient
   */
  private boolean keepSifting()
  {

    // Pause and resume keep the loop running because pause() blocks inside it. Stop, build, reload
    // and unknown events end the cycle, as does an active pool build.
    if( ((m_iNextEvent == 6) ||
        (m_iNextEvent == 2) ||
          (m_iNextEvent == 3)) &&
         (!sifterLock.poolBuilding()) )
      return( true );
    else
      return( false );

  } // end keepSifting()

  /**
   * Reads the sifter configuration and builds the sift priority queries
   */
  private void init()
  {

    // set logging and verbose modes
    m_boolVerbose = (m_property.getProperty("verbose") != null);

    // get a list of the engines ------------------------------
    PrefEngine pEngine;
    // Also fixes a precondition: the list must not be empty, since get(0) below is unguarded.
    for( int i = 0; i < m_siftList.size(); i++ )
    {
      pEngine = m_db.getEngine( (String)m_siftList.get(i) );
      m_strName += pEngine.getName();
      m_strName += " ";

    } // end getName routine ------------------------------------

    // fetch the info since this is common values across all of
    // the mentor set engine instances AS THIS IS NOT FULLY ENFORCED YET
    pEngine = m_db.getEngine( (String)m_siftList.get(0) );
    // Mentor set settings come from the first engine only and are applied to all engines in this
    // slave.
    int lMentorSetID = pEngine.getMentorSetID();
    PrefMentorSetInfo info = m_db.getMentorSetMgr().getInfo( lMentorSetID );

    // get the sifter priority name
    m_strSifterPriorityName = info.getStringAttr( "sift_pri" );
    // Maps the attribute value to the actual database column name used in the SQL below.
    m_strSifterPriorityName = m_db.getDBFieldName( m_strSifterPriorityName );

    // this SQL text is used for each user sift to nail down the user
    m_strClearSiftPriSQL = "update " + m_db.getDBTableName("user_data") +
                " set " + m_strSifterPriorityName + " = 0 " +
                " where " + m_db.getDBFieldName("user_id") + " =  " +
                m_db.getDataSource().getPlaceHolder( 1, m_strSifterPriorityName );

    // this is used for finding all of the values which have the maximum count
    String strMaxSiftPri = " " + m_strSifterPriorityName + " > 0 and " +
                                     m_strSifterPriorityName + " = ( " +
                           "select max(" + m_strSifterPriorityName + ") from " +
                                 m_db.getDBTableName("user_data") + " )";

    // this gets statement gets createed in sifter lock
    m_strGetSiftPri = "select " + m_db.getDBFieldName("user_id") + " from " + m_db.getDBTableName("user_data");
    String strWhere;
    if( (m_strSifterConstraint == null) || (m_strSifterConstraint.trim().equals("")) )
      strWhere = " where  " + strMaxSiftPri + " ";
    else
      strWhere = " where " + m_strSifterConstraint + " and " + strMaxSiftPri;
    m_strGetSiftPri += strWhere;

    Integer iTemp = null;

    // now query how often (in seconds) to check for new sift priorities
    iTemp = info.getIntAttr("pri_check_interval");
    // Lookup order: mentor set attribute, then the db-wide sifter value, then the engine section
    // value.
    if( iTemp == null )
    {
      // fetch in db-wide section general value now
      iTemp = m_db.getIntConfigValue("sifter.all.tune.pri_check_interval");
      if( iTemp == null )
        // fetch in db engine section specific value now
        iTemp = m_db.getIntConfigValue("db.engine.tune.sifter.pri_check_interval");
    }
    // set the interval member - default 1 minute
    if( iTemp != null )
      m_updateInterval = iTemp.intValue();
    else
      m_updateInterval = 60;

    // query the number of users per fetch - default 250, minimum 100
    m_lMaxPerFetch = 250;
    // For example, a configured 50 is raised to 100 below, and an absent setting gives 250.
    iTemp = info.getIntAttr("pri_list_size");
    if( iTemp == null )
    {
      // fetch in db-wide section general value now
      iTemp = m_db.getIntConfigValue("sifter.all.tune.pri_list_size");
      if( iTemp == null )
        // fetch in db engine section specific value now
        iTemp = m_db.getIntConfigValue("db.engine.tune.sifter.pri_list_size");
    }
    if( iTemp != null )
      m_lMaxPerFetch = iTemp.intValue();
    if( m_lMaxPerFetch < 100 )
      m_lMaxPerFetch = 100;

    // get the sql constraint that we are supposed to use when pulling
    // users from the table to consider for sifting priority
    String strTemp = info.getStringAttr("constraint");
    // Only replaces the constraint when the attribute exists.
    if( strTemp != null)
      m_strSifterConstraint = strTemp;

    // look for the sift priority only attribute
    // defaults to false
    strTemp = info.getStringAttr("sleep_on_no_sift_pri");
    // Only "true" (trimmed, any case) enables priority-only mode.
    if( strTemp == null)
      strTemp = "false";
    m_boolOnlySiftPri = strTemp.trim().equalsIgnoreCase("true");

    // look something similar to above for multiple sifting threads per sifter
    // default is 0
    iTemp = info.getIntAttr("num_sift_threads");
    if( iTemp != null )
      m_lNumSiftThreads = iTemp.intValue();
    // Negative counts are clamped to 0.
    if( m_lNumSiftThreads < 0 )
      m_lNumSiftThreads = 0;

    // Must follow the priority name and constraint lookups, since both are passed in here.
    sifterLock = new SifterLock( m_strSifterPriorityName,
                                 m_strSifterConstraint );

    // DEBUG DEBUG DEBUG ---------------------------------------
    if( m_boolVerbose )
    Logger.getLogger("Sifter").debug("Sifting for engine instances : " + m_strName +
            "\nnum_sift_threads = " + (m_lNumSiftThreads+1) +
            "\npri_check_interval = " + m_updateInterval +
            "\npri_list_size = " + m_lMaxPerFetch +
            "\nconstraint = " + m_strSifterConstraint +
            "\nsleep_on_no_sift_pri = " + strTemp +
            "\n");

  } // end init() ----------------------------------------------

  /**
   * Removes all of the sifter objects created by initSifter
   */
  private void term()
  {

    // Only drops the references; the list object itself is reused by the next initSifter().
    while( m_siftInstance.size() > 0 )
      m_siftInstance.remove(0);

  } // end term() ---------------------------------------------

  /**
   * gets the slave lock and waits on it until we are taken out of
   * the configured pause / quiet state
   */
  private void pause()
  {

    // block if we are paused
    while( !stop() && m_boolPause )
    {

      // Re-checked under the lock because the flags may change between the unlocked test and
      // taking the lock. The wait has no timeout and relies on notify().
      synchronized( m_slaveLock )
      {

        if( !stop() && m_boolPause )
        {

          Logger.getLogger("Sifter").debug("Pausing sifter instance " +
                                 m_strName + " at " + new Date());

          try { m_slaveLock.wait(); }
          catch( InterruptedException e ) { }

        } // end pause wait --------------------------------

        // tells us we are ok to resume
        if( !m_boolPause )
        {

          // State 3 is turned back into 6 below. getNextSiftee() only selects users in state 6,
          // and a later resume is then not dropped as a duplicate.
          Logger.getLogger("Sifter").debug("Resuming sifter instance " +
                                 m_strName + " at " + new Date());

        } // end resume ----------------------------------

        // take the resume event off of the state machine
        if( m_iNextEvent == 3 )
          m_iNextEvent = 6;

      } // rel slave lock -----------------------------

    } // end while( m_boolPause ) ---------------------

  } // end pause()
  
} // end class SifterSlave
