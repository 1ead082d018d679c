package com.ibm.wcp.runtime.feedback.lm.tools.sifter;

import com.ibm.wcp.runtime.feedback.lm.share.PrefIMentor;
import com.ibm.wcp.runtime.feedback.lm.share.PrefUser;
import com.ibm.wcp.runtime.feedback.lm.util.Comparator;
import com.ibm.wcp.runtime.feedback.lm.util.Utilities;

import java.util.ArrayList;

/**
 * Takes a list of mentors as input.  Do not assume a specific type ordering.
 * Returns a list of top mentors as output.
 */

public class MentorAccumulator
{
    
    int m_lSetID;
    int m_lMaxMentors;
    ArrayList m_currMentors;
    PrefUser m_pUser;
    boolean m_boolDirty;
    
    /**
     * Keeps at most lMax mentors. The user's mentors for this set are cleared up front, so the
     * stored list is rebuilt from scratch.
     */
    public MentorAccumulator( PrefUser toUser, int lSetID, int lMax)
    {
        super();
        m_lSetID = lSetID;
        m_lMaxMentors = lMax;
        m_pUser = toUser;
        m_boolDirty = false;
        m_currMentors = new ArrayList(m_lMaxMentors);
        m_pUser.clearMentors(m_lSetID);
    }
    
    // Called at end to store list back in mentor list
    public void flush()
    {
        // When no mentor was ever accepted nothing is written, and the list cleared in the
        // constructor stays empty.
        if (!m_boolDirty) return;
        PrefIMentor mentor = null;
        for (int i=0; i<m_currMentors.size(); i++){
            mentor = (PrefIMentor) m_currMentors.get(i);
            // Values are stored as int, so 2.7 becomes 2.
            m_pUser.addMentor(mentor.getMentorUserID(), (int)mentor.getValue(), m_lSetID);
        }
    }
    
    // Sorts the mentors by ascending value, so the weakest one is first
    public void orderList(){
        // addMentor relies on index 0 holding the weakest mentor after this sort.
        if (m_currMentors.size()==0) return;
        Utilities.sort(m_currMentors, new Comparator(){
            public boolean compare(Object first, Object second){
                return (((PrefIMentor)first).getValue() < ((PrefIMentor)second).getValue());
            }
        }); 
    }
    //-----------------------------------------------------------------------------
    public void addMentor( PrefUser mentor, float fValue)
    {
        // Check if we need to keep the given mentor...
        if ( m_currMentors.size() == m_lMaxMentors && 
            ((PrefIMentor) m_currMentors.get(0)).getValue() > fValue &&
            find(mentor.getID()) == -1)
        {
            // When the list is full, a new candidate strictly below the weakest entry is dropped;
            // an equal value still goes on to replace it.
            return;
        }
        
        // Option 1:       The mentor is already in the current list
        // Option 1 Sub 1: If the value has changed, adjust it.
        // Option 2:       The mentor is not in the list, but it is a better match
        // Option 2 Sub 1: The mentor is not in the list, but there is room in 
        //                 list for another mentor
         
        m_boolDirty = true;
        
        int iPos = find(mentor.getID());
        
        if (iPos == -1){
        	PrefIMentor newMentor = new PrefIMentor(mentor.getID(), fValue, 0L, true, false); 
            if (m_currMentors.size()<m_lMaxMentors){
                m_currMentors.add(newMentor);
            }
            else{
                // The list is full, so the newcomer overwrites index 0, the weakest entry.
                m_currMentors.set(0, newMentor);
            }
            // Re-sorting after every change keeps the weakest mentor at index 0.
            orderList();
        }
        else if ( ((PrefIMentor) m_currMentors.get(iPos)).getValue() != fValue){
            ((PrefIMentor) m_currMentors.get(iPos)).setValue(fValue);
            orderList();
        }
    return;
    }
    
    //
    // if mentor is in list, return position, else return -1
    public int find(int lID){
        // Linear scan; the first match wins.
        for (int i=0; i < m_currMentors.size(); i++){
            if (((PrefIMentor) m_currMentors.get(i)).getMentorUserID() == lID)
                return i;
        }
        return (-1);
    }
}
