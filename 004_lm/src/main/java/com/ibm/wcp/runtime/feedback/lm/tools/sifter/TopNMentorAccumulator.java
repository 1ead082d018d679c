package com.ibm.wcp.runtime.feedback.lm.tools.sifter;

import com.ibm.wcp.runtime.feedback.lm.share.PrefIMentor;
import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;
import com.ibm.wcp.runtime.feedback.lm.util.Comparator;
import com.ibm.wcp.runtime.feedback.lm.util.Utilities;

import java.io.PrintStream;
import java.util.ArrayList;

/**
 *
 * This class will quickly allow a builder to accumulate sifter scores
 * user_id, score, nultiplier
 */
public class TopNMentorAccumulator
{
  /**
   * 1. build with init
   * 2. call addMentor one at a time
   * 3a. call orderList()
   * 3b. flush (also handles data)
   */
  int m_lSetID;
  /**
   * Expected to be at least 1, since a full check on an empty list reads index 0.
   */
  int m_lMaxMentors;
  /**
   * Kept in ascending value order, so index 0 always holds the lowest kept value.
   */
  ArrayList m_currMentors;
  PrefUser m_pUser;
  /**
   * Set before the duplicate-value check, so an unchanged update still counts as dirty.
   */
  boolean m_boolDirty;

  /**
   * Clears the user's mentors for this set first, so flush() adds onto an empty set.
   */
  public TopNMentorAccumulator(PrefUser toUser, int lSetID, int lMax)
  {
    m_lSetID = lSetID;
    m_lMaxMentors = lMax;
    m_pUser = toUser;
    m_boolDirty = false;

    m_currMentors = new ArrayList(m_lMaxMentors); // empty array
    // Clear the current mentors here so that we are guarenteed to get
    // what is in the mentor pool db at the time of this user being init
    m_pUser.clearMentors(m_lSetID);
  }

  /**
   * This will push out any changes made to ArrayList of user IDs and values
   */
  public void flush(PrintStream pLogFile)
  {
    // With nothing added, the user's mentors for this set stay cleared.
    if( !m_boolDirty )
      return;

    if( pLogFile != null )
      pLogFile.println("Mentor ID           Mentor Value");

    PrefIMentor mentor;
    // Walks from the end, so the highest value is logged and added first.
    for( int i = m_currMentors.size()-1; i >= 0; i-- )
    {
      // The stored value is truncated to int when added; for example, 3.7 becomes 3.
      mentor = (PrefIMentor)m_currMentors.get(i);
      if( pLogFile != null )
        pLogFile.println(mentor.getMentorUserID() + "         " + mentor.getValue() );

      // add this mentor
      m_pUser.addMentor(mentor.getMentorUserID(), (int)mentor.getValue(), m_lSetID);
    }
  }

  /**
   * Sorts m_currMentors so that the lowest value is at the front
   */
  public void orderList()
  {
    if (m_currMentors.size() == 0)
      return;

    Utilities.sort(m_currMentors, new Comparator() {
        public boolean compare(Object first, Object second) {
          return ((PrefIMentor)first).getValue() < ((PrefIMentor)second).getValue();
        }
      });
  }

  /**
   * Will attempt to add this user to the mentor list
   */
  public void addMentor(PrefUser mentor, float lValue)
  {
    // list is full, the value is below the lowest kept one and the mentor is not already kept
    if((m_currMentors.size() == m_lMaxMentors) &&
       (((PrefIMentor)m_currMentors.get(0)).getValue() > lValue) &&
       (find(mentor.getID()) == -1))
    {
      // A value equal to the lowest passes and, when the list is full, replaces it.
      return; // skip this puppy
    }

    // changes imminent
    m_boolDirty = true;

    // check to see if we already have this guys entry
    int iPos = find(mentor.getID());
    if( iPos == -1 )
    {
      // add the new guy, replacing the lowest one when full
      PrefIMentor newMentor = new PrefIMentor(mentor.getID(), lValue, 0, true, false);
      // Overwriting index 0 evicts the lowest entry, which relies on the list being sorted.
      if(m_currMentors.size() < m_lMaxMentors)
        m_currMentors.add(newMentor);
      else
        m_currMentors.set(0, (Object)newMentor);

      // fix up ordering now
      orderList();
    }
    else
    {
      //check value ..if same then abort quickly
      if(((PrefIMentor)m_currMentors.get(iPos)).getValue() == lValue)
          return;

      // update this guys value
      ((PrefIMentor)m_currMentors.get(iPos)).setValue(lValue);

      // A changed value can move the entry, so the list is re-sorted.
      orderList();
    }
  }

  /**
   * Find mentor ID in list, if not found then return -1
   */
  public int find(int lID)
  {
    // Linear scan, which is cheap only because the list holds at most m_lMaxMentors entries.
    for(int i = 0; i <  m_currMentors.size(); i++)
      if(((PrefIMentor)m_currMentors.get(i)).getMentorUserID() == lID)
        return(i);
    return( -1 );
  }
}
