/*
 * Represents one end user as a rater and manages that user's per-set ratings, mentors and
 * transactions, plus queries for predictions through a prediction engine. The lists
 * m_pRatingSetList, m_pMentorSetList and m_pTransactionSetList start out null and are created the
 * first time a set ID is used, as null-filled lists with one slot per set the database's set
 * managers report. Most accessors lock m_mutex, build the requested set with the matching init
 * method, and then delegate to that set object. Changes are recorded as numbered bits in
 * m_dirtyBits and in the base item's dirty state, and commit() writes every created set before
 * clearing both. The prediction getters build a Properties query and pass it to
 * queryRaterPredictions, which picks an engine, falls back to default predictions, then orders the
 * list and trims it to a cutoff.
 */
package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.LMStrings;
import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.util.IntList;
import com.ibm.wcp.runtime.feedback.lm.util.Logger;
import com.ibm.wcp.runtime.feedback.lm.util.PrefBitVector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * A PrefRater represents an EndUser known to the system.
 */
public abstract class PrefRater extends PrefDBItem
{
/**
 * The count lives in the single field m_lNumRated, so every set ID returns the same value, and it
 * changes only when setNumRatings writes it.
 */
public int getNumRatings(int lSetID) {    return m_lNumRated; }


    public int getNumRatings() {
        return getNumRatings(0);
    }


/**
 * Unlike getNumRatings, this asks the rating set itself for its size, so it creates the set on
 * first use. lSetID must be below the rating set manager's set count, or the ArrayList lookup
 * throws IndexOutOfBoundsException.
 */
public int getNumAllRatings(int lSetID) {
        synchronized (m_mutex)
    {
        initRatingSet(lSetID);
        return ((PrefRatingSet)m_pRatingSetList.get(lSetID)).getSize();
    }
}


    public int getNumAllRatings() {
        return getNumAllRatings(0);
    }


/**
 * Marks dirty bit 2 only when the value actually changes, so writing the same count again leaves
 * the rater clean.
 */
public void setNumRatings(int lNumRated, int lSetID) {     if( m_lNumRated != lNumRated )
    {
        m_lNumRated = lNumRated;
        setFieldDirty(2);
    }
}


    public void setNumRatings(int lNumRated) {
        setNumRatings(lNumRated, 0);
    }


/**
 * Avoids creating or loading a mentor set just to count it: a loaded set in memory reports its own
 * size, a stored rater asks the database, and a temporary rater with no loaded set reports 0.
 */
public int getNumMentors(int lSetID) {
        synchronized (m_mutex)
    {
                                if( m_pMentorSetList != null &&
            lSetID < m_pMentorSetList.size() &&
            m_pMentorSetList.get(lSetID) != null &&
            ((PrefMentorSet)m_pMentorSetList.get(lSetID)).isLoaded() )
            return ((PrefMentorSet)m_pMentorSetList.get(lSetID)).getSize();
        else if( !isTemporary() )
            return getNumStoredMentors(lSetID);
        else
            return 0;
    }
}


public PrefRatingIterator getRatings(int lSetID) {
    synchronized (m_mutex)
    {
        initRatingSet(lSetID);
        return ((PrefRatingSet)m_pRatingSetList.get(lSetID)).getIterator();
    }
}


/**
 * The filter wraps the plain rating iterator and receives the database, the filter properties and
 * the getNumRatings count for the set.
 */
public PrefRatingIterator getFilteredRatings(int lSetID, Properties pProp) {
    synchronized (m_mutex)
    {
        initRatingSet(lSetID);
        PrefRatingIterator  pIter = ((PrefRatingSet)m_pRatingSetList.get(lSetID)).getIterator();
        return new PrefFilteredRatingListIterator(getDB(), pIter, pProp, getNumRatings(lSetID));
    }

}


public boolean isRatingsLoaded(int lSetID) {
        synchronized (m_mutex)
    {
        initRatingSet(lSetID);
        return ((PrefRatingSet)m_pRatingSetList.get(lSetID)).isLoaded();
    }
}


/**
 * Returns null when the set holds no rating for the item. Otherwise the internal PrefIRating fills
 * a new PrefRating for this rater, so callers get a separate object rather than the stored entry.
 */
public PrefRating getRating(int lItemID, int lSetID)
{
    PrefRating pRating = null;

    synchronized (m_mutex)
    {
        initRatingSet(lSetID);
        PrefIRating pIRating = ((PrefRatingSet)m_pRatingSetList.get(lSetID)).find(lItemID);

        if (pIRating != null)
        {
            pRating = new PrefRating();
            pIRating.makeRating(this, pRating);
        }
    }

    return pRating;
}


/**
 * The iterator is built from both raters and the set ID, and no lock is taken here.
 */
public PrefRatingIterator getRatingsInCommon(PrefRater otherRater, int lSetID)
{
    return new PrefCommonRatingsIterator(this, otherRater, lSetID);
}


    /**
     * Returns -1 when the database has no timestamp for this user's ID.
     */
    public long getLastUpdateTime()
    {
        Long lTimeStamp = getDB().getUserDBTimeStamp(getID());
        if( lTimeStamp != null )
            return lTimeStamp.longValue();

        return -1;
    }

    // ============
    // predictions.
    // ============


    public boolean isPredictable(int lConfidence, int lMinItems)
    {
        // With no engine configured the rater is never predictable. The overloads below pass -1
        // for an omitted confidence or minimum item count.
        PrefEngine pEngine = getDB().getEngine();
        return (pEngine != null)
            ? pEngine.isPredictable(this, lConfidence, lMinItems)
            : false;
    }


    public boolean isPredictable(int lConfidence)
    {
        return isPredictable( lConfidence, -1);
    }


    public boolean isPredictable()
    {
        return isPredictable(-1, -1);
    }

    public PrefPredictionListIterator  getPredictions(boolean boolForceNewList) {
        //
        // Return an iterator on the personal predictions of the default engine.
        // Forcing a new list asks the engine to redo the predictions.
        //
        Properties  prop = new Properties();
        if ( boolForceNewList )
            prop.setProperty("redo_predictions", "true");
        PrefEngine  pEngine = getDB().getEngine();
        // Without an engine the result is an empty list bound to this database, so callers always
        // get an iterator and never null.
        PrefPredictionList  pPredList = (pEngine == null)
            ? new PrefPredictionList(getDB())
            : pEngine.getPredictions(this, prop);
        PrefPredictionListIterator  pIter = new PrefPredictionListIterator(pPredList);
        return pIter;
    }

    public PrefPredictionListIterator  getPredictions()
    {
        return getPredictions( false);
    }

    /**
     * Passes the caller's list directly; queryRaterPredictions inserts this rater at index 0 for
     * the engine call and removes it again afterwards. An empty list falls back to this rater's
     * own predictions.
     */
    public PrefPredictionListIterator  getPredictionsForRaterList(ArrayList otherRaters) {
        //
        // Return an iterator on predictions made by comparing ratings
        // from the given other raters, ordered by prediction.
        //
        ArrayList raterList = otherRaters;
        IntList items = new IntList();
        Properties  prop = new Properties();

        prop.setProperty("order", "prediction");
        PrefPredictionList  pList = queryRaterPredictions(prop, raterList, items);
        if (pList == null) pList = new PrefPredictionList(getDB());

        PrefPredictionListIterator  pItDumPList = new PrefPredictionListIterator(pList);
        return pItDumPList;
    }

    public PrefPredictionListIterator  getPredictionsForItemList(IntList itemList) {
        //
        // Return an iterator on the default engine's predictions for the given items.
        //
        PrefEngine  pEngine = getDB().getEngine();
        // As in getPredictions, a missing engine yields an iterator over an empty list.
        PrefPredictionList  pPredList = (pEngine == null)
            ? new PrefPredictionList(getDB())
            : pEngine.getPredictions(this, itemList);
        PrefPredictionListIterator  pIter = new PrefPredictionListIterator(pPredList);

        return pIter;
    }


    public PrefIRatingIterator getRatingsI(int lSetID) {
        // Not synchronized, unlike the other getters.
        initRatingSet(lSetID);
        // The returned iterator works over internal PrefIRating entries rather than copied
        // PrefRating objects.
        return ((PrefRatingSet)m_pRatingSetList.get(lSetID)).getIteratorI();
    }


    /**
     * Returns the stored PrefIRating itself rather than a copy, or null when the item is not rated
     * in that set. No lock is taken.
     */
    public PrefIRating getRatingI(int lItemID, int lSetID) {
        initRatingSet(lSetID);
        PrefIRating pIRating = ((PrefRatingSet)m_pRatingSetList.get(lSetID)).find(lItemID);
        return pIRating;
    }


   public int getSimilarity(PrefRater otherRater) {
        //
        // Return the similarity between two raters computed with the
        // current engine, or 0 if there is no engine.
        //
        PrefEngine  pEngine = getDB().getEngine();
        // Similarity is an int computed by the engine; 0 is also what callers see when no engine
        // exists.
        return (pEngine == null)
            ? 0
            : pEngine.getRaterSimilarity(this, otherRater);
    }


   /**
    * lStart is passed straight to the iterator; the no-argument overload starts from 0.
    */
   public PrefItemsToRateIterator   getItemsToRate(int lStart) {
      return new PrefItemsToRateIterator(this, lStart);
    }


    public PrefItemsToRateIterator getItemsToRate() {
        return getItemsToRate(0);
    }


/**
 * lAttrID is accepted but is not passed on to the set; the value stored is the field's float
 * value, while the unrated test uses its short value.
 */
public boolean addRating(int lItemID, PrefField pField, int lAttrID, int lSetID) {
    synchronized (m_mutex)
    {       PrefRatingSet   pSet;
        boolean                 boolRet;

                                                    initRatingSet(lSetID);
       	pSet = (PrefRatingSet)m_pRatingSetList.get(lSetID);

                                                // an unrated value removes the rating instead of storing it
     	if (pSet.getInfo().isUnrated(pField.getShortValue() ))
                                                    boolRet = pSet.remove(lItemID);
                                                else
                                                boolRet = pSet.add(lItemID, 0, pField.getFloatValue());

       	// The set's rating count is recomputed after every add or remove so it stays consistent
       	// with its contents.
       	pSet.recomputeNumRatings();

                                                // Bit 5 records that ratings changed; it is set only
                                                // when the set reports itself dirty, so removing a
                                                // rating that did not exist leaves the rater clean
                                                // unless the set was already dirty.
                                                if( pSet.isDirty() )
            setFieldDirty(5);

        return boolRet;
    }
}


    public boolean addRating(int lItemID, PrefField pField, int lAttrID)
    {        return addRating(lItemID, pField, lAttrID, 0);    }


    public boolean addRating(int lItemID, PrefField pField)
    {        return addRating(lItemID, pField, 0, 0);    }


/**
 * Follows the same steps as addRating: remove, recompute the set's count, and set dirty bit 5 if
 * the set is dirty. The return value is whatever the set's remove reports.
 */
public boolean removeRating(int lItemID, int lSetID) {
    synchronized (m_mutex)
    {
        PrefRatingSet   pSet;
        boolean                 boolRet;

        initRatingSet(lSetID);
        pSet = (PrefRatingSet)m_pRatingSetList.get(lSetID);

        boolRet = pSet.remove(lItemID);
        pSet.recomputeNumRatings();

        if( pSet.isDirty() )
            setFieldDirty(5);

        return boolRet;
    }
}


public boolean removeRating(int lItemID) {
        return removeRating(lItemID, 0);
}


/**
 * Always reports success and changes no state here.
 */
public boolean remove() {
return true;
}


    /**
     * Temporary raters are refused with a debug log message and false, so their in-memory sets
     * stay dirty.
     */
    public boolean commit() {
       if( isTemporary() )
       {
           Logger.getLogger("Server").debug(LMStrings.getText(LMStrings.IDS_LMMAIN_DEBUG_COMMIT_TEMP_USER_RATING));
           return false;
       }
       boolean retVal = true;

       synchronized (m_mutex)
       {
           // Commit rating sets.
           if( m_pRatingSetList != null ) {
               // Only slots whose set was created are committed; slots still null were never
               // touched and hold nothing to write.
               for( int i = 0; i < m_pRatingSetList.size(); i++ ) {
                   if( m_pRatingSetList.get(i) != null ) {
                       ((PrefRatingSet)m_pRatingSetList.get(i)).commit();
                   }
               }
           }

           // Commit mentor sets.
           if( retVal && m_pMentorSetList != null ) {
               for( int i = 0; i < m_pMentorSetList.size(); i++ ) {
                   if( m_pMentorSetList.get(i) != null ) {
                       ((PrefMentorSet)m_pMentorSetList.get(i)).commit();
                   }
               }
           }

           // Commit transaction sets.
           if( retVal && m_pTransactionSetList != null ) {
               for( int i = 0; i < m_pTransactionSetList.size(); i++ ) {
                   if( m_pTransactionSetList.get(i) != null ) {
                       ((PrefTrxSet)m_pTransactionSetList.get(i)).commit();
                   }
               }
           }

                                                // cleared only after all sets are committed
       if( retVal )
           setClean();
    // After a non-temporary commit the result is true, and setClean has already cleared both the
    // base dirty state and every field bit.
    return retVal;
    }
}


    // ================================================
    //
    // == mentors =================================
    //
    // ================================================


public Iterator getMentors(int lSetID) {
        // Creates and, for a stored rater, lazily fills the mentor set before returning its
        // iterator, unlike getNumMentors, which avoids creating the set.
        synchronized (m_mutex)
    {
        initMentorSet(lSetID);
        return ((PrefMentorSet)m_pMentorSetList.get(lSetID)).getIterator();
    }
}


/**
 * Same lazy creation as getMentors, but the iterator yields the internal mentor entries.
 */
public PrefIMentorIterator   getMentorsI(int lSetID) {
        synchronized (m_mutex)
    {
        initMentorSet(lSetID);
        return ((PrefMentorSet)m_pMentorSetList.get(lSetID)).getIteratorI();
    }
}


    // ================================================
    //
    // == transactions ================================
    //
    // ================================================

    // getTransactions
    //
    // Return a PrefTransactionSet object describing the user's
    // purchases/clicks.
    //
    public PrefTransactionSet getTransactions(int lSetID) {
        // The same PrefTrxSet object kept in the list is returned, so later changes through it
        // affect this rater's state.
        synchronized (m_mutex)
        {
                                                initTransactionSet(lSetID);
            // getSize() loads the set if it isn't loaded yet
            if( !((PrefTrxSet)m_pTransactionSetList.get(lSetID)).isLoaded() ) {
                ((PrefTrxSet)m_pTransactionSetList.get(lSetID)).getSize();
            }
                                        return (PrefTrxSet)m_pTransactionSetList.get(lSetID);
        }
    }


   /**
    * Mirrors getNumMentors: the size of a loaded set, else the stored count for a non-temporary
    * rater, else 0. The set is never created here.
    */
   public int getNumTransactions(int lSetID) {
        synchronized (m_mutex)
       {
           if( m_pTransactionSetList != null &&
               (lSetID < m_pTransactionSetList.size()) &&
               (m_pTransactionSetList.get(lSetID) != null) &&
               ((PrefTrxSet)m_pTransactionSetList.get(lSetID)).isLoaded() )
           {
               return ((PrefTrxSet)m_pTransactionSetList.get(lSetID)).getSize();
           }
           else if( !isTemporary() )
               return getNumStoredTransactions(lSetID);
           else
               return 0;
       }
   }


    /**
     * The field holding the type is looked up by the mentor set's configured name for mentor_type,
     * and only the first character of its lower-cased value is used. For example, a stored value
     * of "Xyz" gives 'x'.
     */
    public char getMentorTypeValue(int mentorSetID) {
        String typeFieldName = getDB().getMentorSetMgr()
            .getInfo(mentorSetID).getFieldName("mentor_type");
        PrefField field = new PrefField();
        getField(typeFieldName, field);
        String strType = field.getStringValue().toLowerCase();
        // no type stored
        if( strType.equals("") )
            return 'n';
        return strType.charAt(0);
    }


    /**
     * Because an empty type maps to 'n', a rater with no stored type counts as able to mentor.
     */
    public boolean canMentor(int mentorSetID) {
        // types a, x and z cannot mentor
        char  mentorType = getMentorTypeValue(mentorSetID);
        return (mentorType != 'a') && (mentorType != 'x') && (mentorType != 'z');
    }


   /**
    * Dirty bit 3 marks mentor changes and is set only when the set's add reports success.
    */
   public boolean  addMentor(int lMentorID, int iValue, int lSetID)
   {
      synchronized (m_mutex)
      {
      		boolean                 boolRet;

                                                initMentorSet(lSetID);

                                                boolRet = ((PrefMentorSet)m_pMentorSetList.get(lSetID)).add(lMentorID,iValue);


      		if (boolRet)
                                                setFieldDirty(3);

                                                return boolRet;
      }
   }


   /**
    * Returns false, and leaves the dirty bits alone, when the set's remove reports nothing
    * removed.
    */
   public boolean removeMentor(int lMentorID, int lSetID)
   {
       synchronized (m_mutex)
       {
           boolean boolSuccess = false;

           initMentorSet(lSetID);

           if( ((PrefMentorSet)m_pMentorSetList.get(lSetID)).remove(lMentorID) )
           {
               setFieldDirty(3);
               boolSuccess = true;
           }

           return boolSuccess;
       }
   }


   /**
    * Sets bit 3 only when clear() reports a change, for example when the set held mentors.
    */
   public boolean clearMentors(int lSetID)
   {
       synchronized (m_mutex)
       {
           boolean boolSuccess = false;

           initMentorSet(lSetID);

           if( ((PrefMentorSet)m_pMentorSetList.get(lSetID)).clear() )
           {
               setFieldDirty(3);
               boolSuccess = true;
           }

           return boolSuccess;
       }
   }

   // ------------------------------------------------

   // Setters

   public void setLastUpdateTime(long updateTime) {
       // The base class stores the value and bit 0 is marked only on a real change, so repeating
       // the current timestamp does not dirty the rater.
       if( getTimeStamp() != updateTime )
       {
           super.setLastUpdateTime(updateTime );
           setFieldDirty(0);
       }
   }


   /**
    * Exposes the lock guarding the set lists and engine data, so outside code can hold it across
    * several calls on this rater.
    */
   public Object getMutex() {
                                                return m_mutex;
                                                }


   /**
    * Returns the live set object, creating it if needed; the caller works on the rater's own
    * state, not a copy.
    */
   public PrefRatingSet getRatingSet(int lSetID) {
           synchronized (m_mutex)
       {

                                                initRatingSet(lSetID);

                                                return (PrefRatingSet)m_pRatingSetList.get(lSetID);
       }
   }


   // ================================================
   //
   // == Constructors ================================
   //
   // ================================================


   public PrefRater(PrefDB pDB, int lUserID)
       {
                   super(pDB, lUserID);
           // Each constructor sizes the field dirty-bit vector at 23 bits before init(), since
           // setFieldDirty and isFieldDirty index into it.
           m_dirtyBits = new PrefBitVector(23);

           init();
   }


   public PrefRater(PrefDB pDB)
   {
       super(pDB);
           m_dirtyBits = new PrefBitVector(23);

           init();
   }


   /**
    * Relies on the base class's no-argument constructor, so no database is attached by this
    * constructor itself.
    */
   public PrefRater()
   {
           m_dirtyBits = new PrefBitVector(23);
           init();
   }


    // Engine data is keyed by engine name.
    public PrefEngineData getEngineData(PrefEngine pEngine)
    {
        // Entries are keyed by the engine's name, so two engine objects with the same name share
        // one slot; pEngine must be non-null because its name is read.
        synchronized (m_mutex)
        {
            return (PrefEngineData)m_engineData.get( pEngine.getName() );
        }
    }


    /**
     * A null engine wipes the data for every engine, while a named engine replaces only its own
     * entry.
     */
    public void setEngineData(PrefEngine pEngine, PrefEngineData pEngineData){
        synchronized (m_mutex)
        {
            // Null engine => clear data
            if( pEngine == null )
            {
                m_engineData.clear();
            }
            else
            {
                m_engineData.put(pEngine.getName(), pEngineData);
            }
        }
    }


   /**
    * Marks both the base item dirty and the specific field bit; the bit alone would not cover the
    * base dirty state.
    */
   public void setFieldDirty(int iFieldFlag) {
           super.setDirty();
           m_dirtyBits.set(iFieldFlag);
           }


   /**
    * iFieldFlag must lie within the 23 bits allocated by the constructors.
    */
   public boolean isFieldDirty(int iFieldFlag) {
                                                return m_dirtyBits.get(iFieldFlag);
   }


   /**
    * True if any field bit is set, for example after one mentor change sets bit 3.
    */
   public boolean isAnyFieldDirty() {
                                                return m_dirtyBits.isAnySet();
               }


   /**
    * A set never created reports false, so checking does not create or load it.
    */
   public boolean isMentorSetDirty(int lSetID)
   {
                                                 synchronized (m_mutex)
                                                 {
                                                    if( m_pMentorSetList != null &&
                                                        lSetID < m_pMentorSetList.size() &&
                                                        m_pMentorSetList.get(lSetID) != null )
                                                     return ((PrefMentorSet)m_pMentorSetList.get(lSetID)).isDirty();
                                                    else return false;
                                                 }
   }


    public boolean isRatingSetDirty(int lSetID)
   {
                                                 synchronized (m_mutex)
                                                 {
                                                    if( m_pRatingSetList != null &&
                                                        lSetID < m_pRatingSetList.size() &&
                                                        m_pRatingSetList.get(lSetID) != null )
                                                     return ((PrefRatingSet)m_pRatingSetList.get(lSetID)).isDirty();
                                                    else return false;
                                                 }
   }


    public boolean isTransactionSetDirty(int lSetID)
   {
                                                 synchronized (m_mutex)
                                                 {
                                                    if( m_pTransactionSetList != null &&
                                                        lSetID < m_pTransactionSetList.size() &&
                                                        m_pTransactionSetList.get(lSetID) != null )
                                                     return ((PrefTrxSet)m_pTransactionSetList.get(lSetID)).isDirty();
                                                    else return false;
                                                 }
   }


   /**
    * Clears the base dirty state first, then every field bit, so isAnyFieldDirty is false
    * afterwards.
    */
   public void setClean() {
       super.setClean();
       m_dirtyBits.clearAll();
       }


   /**
    * Always returns true; this class performs no loading here.
    */
   public boolean load()
       {
       return true;
   }


   /**
    * Always returns true without releasing anything in this class.
    */
   public boolean unlock()
       {
               return true;
   }


    /**
     * Builds a bestbet query with no other raters and no item list, so the rater's own or default
     * predictions are used.
     */
    public PrefPredictionListIterator getBestBets() {
        //
        // Return an iterator on the predictions with the highest value of
        // prediction.
        //
        // The threshold and the list cutoff come from the configuration;
        // without a threshold, predictions below half the rating scale are excluded.
        //
        ArrayList raterList = new ArrayList();
        IntList items = new IntList();
        Properties  prop = new Properties();
        Short sTemp;
        Double dTemp;
        short   sValNumberRatingValues;
        short           sBestBetsThreshold;
        double  dPercentCutoff;

        prop.setProperty("order", "bestbet");
        // Without a configured NumberRatingValues the scale falls back to 13, which the threshold
        // default below depends on.
        sTemp = getDB().getShortConfigValue("db.applic.param.NumberRatingValues");
        if( (sTemp != null) )
        {
            sValNumberRatingValues = sTemp.shortValue();
        }
        else
        {
            sValNumberRatingValues = 13;
        }

        sTemp = getDB().getShortConfigValue("db.applic.param.BestBets.Threshold");
        if( (sTemp != null) )
        {
            sBestBetsThreshold = sTemp.shortValue();
        }
        else
        {
            // The default threshold is half the scale using integer division, so a scale of 13
            // gives 6.
            sBestBetsThreshold = (short) (sValNumberRatingValues / 2);
        }
        prop.setProperty("threshold_bb", Short.toString(sBestBetsThreshold));

        dPercentCutoff = 50.0;
        dTemp = getDB().getDoubleConfigValue("db.applic.param.BestBets.list_cutoff");
        if( (dTemp != null) )
        {
            dPercentCutoff = dTemp.doubleValue();
        }
        // clamp the configured percentage to 0..100
        dPercentCutoff = (dPercentCutoff < 100.0) ? dPercentCutoff : 100.0;
        dPercentCutoff = (dPercentCutoff < 0.0  ) ? 0.0            : dPercentCutoff;
        // The cache property takes the clamped value followed by a percent sign; the default 50.0
        // gives "50.0%", and a configured 120 is clamped to "100.0%".
        prop.setProperty("cache", (new StringBuffer().append(Double.toString(dPercentCutoff)).append("%")).toString());

        // An engine result of null still becomes an empty list, so the iterator always has a list
        // to walk.
        PrefPredictionList  pList = queryRaterPredictions( prop, raterList, items);
        if( pList == null )
            pList = new PrefPredictionList(getDB());

        PrefPredictionListIterator  pItDumPList = new PrefPredictionListIterator(pList);
        return   pItDumPList;

    }


    /**
     * Builds a worstbet query; its cutoff is derived from the best-bets list cutoff, so the two
     * percentages add up to 100.
     */
    public PrefPredictionListIterator getWorstBets() {
        //
        // Return an iterator on the predictions with the lowest value of
        // prediction.
        //
        // Excludes predictions above the worst bets threshold; without a
        // configured threshold it is one below half the rating scale.
        //
        ArrayList raterList = new ArrayList();
        IntList items = new IntList();
        Properties  prop;
        Short sTemp;
        Double dTemp;
        short   sValNumberRatingValues ;
        short sWorstBetsThreshold;
        double  dPercentCutoff;

        sTemp = getDB().getShortConfigValue("db.applic.param.NumberRatingValues");
        if( (sTemp != null) )
        {
            sValNumberRatingValues = sTemp.shortValue();
        }
        else
        {
            sValNumberRatingValues = 13;
        }
        sTemp = getDB().getShortConfigValue("db.applic.param.WorstBets.Threshold");
        if( (sTemp != null) )
        {
            sWorstBetsThreshold = sTemp.shortValue();
        }
        else
        {
            // With the default scale of 13 the worst-bets threshold is 13 / 2 - 1 = 5, one below
            // the best-bets default of 6.
            sWorstBetsThreshold = (short) (sValNumberRatingValues / 2 - 1);
        }
        prop = new Properties();
        prop.setProperty("order", "worstbet");
        prop.setProperty("threshold_wb", Short.toString(sWorstBetsThreshold));

        // The worst bets take the part of the list not covered by the
        // best bets cutoff: cache = 100 - BestBets.list_cutoff.
        dPercentCutoff =  50.0;
        dTemp = getDB().getDoubleConfigValue("db.applic.param.BestBets.list_cutoff");
        if( (dTemp != null) )
        {
            dPercentCutoff = dTemp.doubleValue();
        }
        // clamp the configured percentage to 0..100
        dPercentCutoff = (dPercentCutoff < 100.0) ? dPercentCutoff : 100.0;
        dPercentCutoff = (dPercentCutoff < 0.0  ) ? 0.0            : dPercentCutoff;
        // For a best-bets cutoff of 30 the worst bets keep "70.0%" of the list; with the default
        // 50 both take "50.0%".
        prop.setProperty("cache",(new StringBuffer().append(Double.toString(100.0 - dPercentCutoff)).append("%")).toString());

        PrefPredictionList  pList = queryRaterPredictions( prop, raterList, items);
        if( pList == null )
            pList = new PrefPredictionList(getDB());

        PrefPredictionListIterator  pItDumPList= new PrefPredictionListIterator(pList);
        return   pItDumPList;

    }


    /**
     * Unlike getBestBets, no threshold or cache is set, so the whole list is kept, ordered by
     * goodness.
     */
    public PrefPredictionListIterator getBestBetsForRaterList(ArrayList otherRaters) {
        //
        // Return an iterator on the best predictions by comparing ratings
        // from the given other raters.
        //

        ArrayList raterList = otherRaters;
        IntList items = new IntList();
        Properties  prop = new Properties();

        prop.setProperty("order", "bestbet");
        PrefPredictionList  pList = queryRaterPredictions(prop, raterList, items);
        if( pList == null )
            pList = new PrefPredictionList(getDB());
        PrefPredictionListIterator  pItDumPList= new PrefPredictionListIterator(pList);
        return   pItDumPList;

    }

    // Basic query for predictions; the other prediction getters are built on it.
    public PrefPredictionList queryRaterPredictions(Properties property, ArrayList otherUsers, IntList itemList)
    {
        // Reads the engine, order, cache, threshold_bb, threshold_wb and default_predictions
        // properties. otherUsers and itemList must be non-null because their sizes are read
        // whenever the rater is loaded or defaults are needed.
        int         lSize;
        PrefPredictionList      pNewList= null;
        PrefPredictionList      pOrigList= null;
        PrefEngine  pEngine=null;
        boolean boolAsc  = true;
        String          strValue;
        String          strEngine;
        String          strToken;
        String          strDef;
        String          strBB;
        String          strWB;
        String          strOrder;


      //
      // Properties:
      //
      // engine - name of chosen engine
      // order  - bestbet|confidence|item|prediction|worstbet, optionally followed by ascending
      // cache  - cut off number of entries or percentage of number of items in list
      // threshold_bb - Ignore predictions below this value
      // threshold_wb - Ignore predictions above this value
      // default_predictions - whether to fall back to the engine's default predictions
      //
        strEngine = property.getProperty("engine");
        // A named engine that the database does not know ends the query with an empty list rather
        // than switching to the default engine.
        pEngine = null;
        if( strEngine != null )
        {

            pEngine = getDB().getEngine(strEngine);
            if( null == pEngine)
                return new PrefPredictionList( getDB() );    /* unknown engine name */
        }
      // use default engine if no preference
        if( pEngine == null )
            pEngine = getDB().getEngine();
        if( null == pEngine)
            return new PrefPredictionList( getDB() );    /* no engine defined */

        // Only a loaded rater asks the engine for personal predictions; an unloaded one goes
        // straight to the default-prediction step.
        if( isLoaded())
        {
            // With other raters, predictions are computed from them instead of the cached list.
            if( otherUsers.size() != 0)
            {
                // The engine receives this rater as the first element of the list, followed by the
                // others.
                otherUsers.add(0,this);
                if( itemList.size() != 0)
                    pNewList = pEngine.getPredictions(otherUsers, itemList, property);
                else
                    pNewList = pEngine.getPredictions(otherUsers, property);
                // Removing the inserted entry restores the caller's list; remove drops the first
                // occurrence, which is the one just inserted at index 0.
                otherUsers.remove(this);
            }
            else
                if( itemList.size() != 0)
                    pNewList = pEngine.getPredictions(this, itemList,property);
                else
                {
                    // An empty personal list is treated as no result, so the default-prediction
                    // step below can still run.
                    pOrigList = pEngine.getPredictions(this, property);
                    if( pOrigList != null && pOrigList.getSize() == 0)
                        pOrigList = null;
                }
        }

        // Reached when the engine gave nothing usable or the rater is not loaded.
        if( null == pOrigList && null == pNewList)
        {
        // //
        // If we didn't get predictions (e.g. rater didn't exist),
        // fall back to the default predictions unless disabled.
        // //
            strDef = property.getProperty("default_predictions");
            // Defaults apply when the rater is not loaded, or when default_predictions is absent
            // or "true". A loaded rater with default_predictions set to "false" keeps both lists
            // null and ends up with an empty list.
            if( !isLoaded() ||
                (strDef == null) ||
                strDef.equalsIgnoreCase("true"))
            {
                if( itemList.size() != 0)
                    pNewList = pEngine.getDefaultPredictions(itemList, property);
                else
                {
                    pOrigList = pEngine.getDefaultPredictions(property);
                    if( null == pOrigList || pOrigList.getSize() == 0)
                    {
                        pNewList = new PrefPredictionList( getDB());
                        pOrigList= null;
                    }
                }
            }
        }

      //
      // Ordering:
      //
        strValue = property.getProperty("order");
        // The first space-separated token picks the order and a second token "ascending" keeps
        // boolAsc true, while any other second token makes it false. An order value with no tokens
        // makes nextToken throw NoSuchElementException.
        if( strValue != null)
        {
            StringTokenizer   qScanner = new StringTokenizer(strValue, " ");
            strOrder = qScanner.nextToken();
            if( qScanner.hasMoreTokens() )
            {
                strToken = qScanner.nextToken();
                boolAsc  = strToken.equalsIgnoreCase("ascending");
            }
        }
        else
            strOrder = "bestbet";

        // The engine's list is copied into a new list so that ordering and resizing act on the
        // copy; the prediction objects themselves are shared.
        if( null == pNewList)
        {
            lSize = pOrigList != null ? pOrigList.getSize() : 0;

            pNewList= new PrefPredictionList(getDB());
            pNewList.reserve(lSize);
            for (int i = 0; i < lSize; ++i)
                pNewList.add(pOrigList.get(i));
        }
        // reorder
        if( strOrder.equalsIgnoreCase("bestbet"))
        {
            // bestbet ignores boolAsc and passes a click-stream flag that is true only for engine
            // type 2. worstbet also ignores boolAsc, and an unknown order leaves the engine's
            // order unchanged.
            boolean boolClickStream=  (pEngine.getEngineType() == 2);
            pNewList.orderByGoodness(boolClickStream) ;
        }
        else if( strOrder.equalsIgnoreCase("confidence"))
        {
            pNewList.orderByConfidence(boolAsc);
        }
        else if( strOrder.equalsIgnoreCase("item"))
        {
            pNewList.orderByItemID(boolAsc);
        }
        else if( strOrder.equalsIgnoreCase("prediction"))
        {
            pNewList.orderByPrediction(boolAsc);
        }
        else if( strOrder.equalsIgnoreCase("worstbet"))
        {
            pNewList.orderByBadness();
        }
    // //
    // Limiting
    // //
        int luCutoff =0;
        double dCutoff = 100.0;
        boolean boolPercent = true;
        // With no cache property the cutoff is 100 percent, which keeps the full list size. The
        // scanner turns the string into a size and a flag saying whether it is a percentage.
        strValue = property.getProperty("cache");
        if( strValue != null)
        {
            PrefQueryScanner  scanner = new PrefQueryScanner(strValue);
            dCutoff= scanner.scanSize(strValue);
            boolPercent= scanner.getBoolPercent();
        }
        // A percentage is taken of the list size and truncated, so 25% of 8 gives 2. An absolute
        // count is capped at the size, so 5 on a list of 3 gives 3.
        if( boolPercent)
            luCutoff = (int)(pNewList.getSize() * dCutoff / 100.0);
        else
            luCutoff = pNewList.getSize() < (int)dCutoff ? pNewList.getSize() : (int)dCutoff;

        strBB = property.getProperty("threshold_bb");
        strWB = property.getProperty("threshold_wb");
        // A threshold string that does not parse as an integer is dropped here, so the later
        // parseInt calls cannot fail.
        if( luCutoff != 0 )
        {
            // ignore thresholds that are not numbers
            if( strBB != null)
                try
                {Integer.parseInt(strBB) ;}
            catch (NumberFormatException ex)
                {strBB= null;}
            if( strWB != null)
                try
                {Integer.parseInt(strWB) ;}
            catch (NumberFormatException ex)
                {strWB= null;}
        }
        int lThreshold;

        // threshold_bb takes precedence; threshold_wb is applied only when no usable best-bets
        // threshold exists.
        if( luCutoff != 0 && strBB != null)
        {
        // Adjust cutoff
            lThreshold = Integer.parseInt(strBB);
            // If the first dropped entry still meets the threshold, the cutoff grows over the
            // following entries that meet it. Example: cutoff 2 with values 9, 8, 7, 7, 3 and
            // threshold 7 gives a cutoff of 4.
            if( luCutoff < pNewList.getSize() && pNewList.get(luCutoff).getlValue() >= lThreshold)
            {
                for (int i = luCutoff + 1; i < pNewList.getSize() && pNewList.get(i).getlValue() >= lThreshold; ++i)
                    ++luCutoff;
            }
            else
            {
                // Otherwise the cutoff shrinks past kept entries below the threshold. Example:
                // cutoff 3 with values 9, 5, 4, 2 and threshold 7 gives 1.
                for (int i = luCutoff -1 ; i >= 0 && pNewList.get(i).getlValue() < lThreshold; --i)
                    --luCutoff;
            }
        }
        else
        {
            // The same two-way adjustment with the comparisons reversed, so entries at or under
            // the worst-bets threshold are kept and those above it are dropped.
            if( luCutoff != 0 && strWB != null)
            {
                lThreshold = Integer.parseInt(strWB);

            // Adjust cutoff

                if( luCutoff < pNewList.getSize() && pNewList.get(luCutoff).getlValue() <= lThreshold)
                {
                    for (int i = luCutoff+1; i < pNewList.getSize() && pNewList.get(i).getlValue() <= lThreshold; ++i)
                        ++luCutoff;
                }
                else
                {
                    for (int i = luCutoff-1; i >= 0 && pNewList.get(i).getlValue() > lThreshold; --i)
                        --luCutoff;
                }
            }
        }
        // Trimming happens only for a loaded rater and a non-zero cutoff, so a cutoff of 0 returns
        // the whole list rather than an empty one.
        if( luCutoff != 0 && isLoaded())
        {
            if( pNewList.getSize() > luCutoff)
                pNewList.resize(luCutoff);
        }

        return pNewList;
    }


   /**
    * Resets the rating count and sets every set list to null, so each list is rebuilt on first
    * use. The engine data and dirty bits are left as they are.
    */
   public void init()
       {
           m_lNumRated = 0;

           m_pMentorSetList = null;
           m_pRatingSetList = null;
           m_pTransactionSetList = null;

       }


   /**
    * Returns -1 for a temporary rater or when the database has no count.
    */
   private int getNumStoredRatings()
       {
           if( !isTemporary() )
           {
               Integer lCount = getDB().getNumStoredRatings(this);
               if( lCount != null )
                   return lCount.intValue();
               else
                   return -1;
           }
           else return -1;
   }


   /**
    * Unlike getNumStoredRatings, a missing count or a temporary rater yields 0 here.
    */
   private int getNumStoredMentors(int lSetID)
   {
           if( !isTemporary() )
           {
               Integer lCount = getDB().getNumStoredMentors(this, lSetID);
               if( lCount != null )
                   return lCount.intValue();
               else
                   return 0;
           }
           else return 0;
   }


   /**
    * Does not test isTemporary itself; getNumTransactions calls it only for non-temporary raters.
    */
   private int getNumStoredTransactions(int lSetID)
       {
       Integer lCount = getDB().getNumStoredTransactions(this, lSetID);
       if( lCount != null )
           return lCount.intValue();
           else return 0;
   }


   /**
    * The list gets one null slot per mentor set known to the manager, so lSetID must be below that
    * count.
    */
   private void initMentorSet(int lSetID)
   {
           if( m_pMentorSetList == null ) {
                                                // one slot per set, filled on demand
                                                int lSize = getDB().getMentorSetMgr().getNumSets();
         m_pMentorSetList = new ArrayList();
         m_pMentorSetList.ensureCapacity(lSize);
           for( int i = 0; i < lSize; i++ )
           {
                 m_pMentorSetList.add(null);
           }
       }
       // Only an empty slot receives a new set, so repeated calls reuse the existing set and its
       // in-memory changes.
       if( m_pMentorSetList.get(lSetID) == null ) {
                                                m_pMentorSetList.set(lSetID, new PrefMentorSet(this, lSetID));
                                                // temporary raters have nothing stored to load
                                                if( isTemporary() )
                                                    ((PrefMentorSet)m_pMentorSetList.get(lSetID)).setLoaded();
           }
   }


   /**
    * Same lazy scheme as initMentorSet, except each rating set is built from the rating set
    * manager's info for that ID.
    */
   private void initRatingSet(int lSetID)
       {
           if( m_pRatingSetList == null ) {
      int lSize = getDB().getRatingSetMgr().getNumSets();

        m_pRatingSetList = new ArrayList();
        m_pRatingSetList.ensureCapacity(lSize);
           for( int i = 0; i < lSize; i++ )
           {
                m_pRatingSetList.add(null);
           }
       }
       // The set object stays in its slot for the rater's lifetime; later calls return it rather
       // than a fresh one.
       if( m_pRatingSetList.get(lSetID) == null ) {
                                                m_pRatingSetList.set(lSetID, new PrefRatingSet(this, getDB().getRatingSetMgr().getInfo(lSetID)));
                                                // temporary raters have nothing stored to load
        if( isTemporary() )
            ((PrefRatingSet)m_pRatingSetList.get(lSetID)).setLoaded();
           }
   }


   /**
    * Public, unlike the other init methods, so callers can create a transaction slot without going
    * through getTransactions; temporary raters get it marked as loaded.
    */
   public void initTransactionSet(int lSetID)
       {
              if( m_pTransactionSetList == null ) {
                                                int lSize = getDB().getTransactionSetMgr().getNumSets();

            m_pTransactionSetList = new ArrayList();
            m_pTransactionSetList.ensureCapacity(lSize);
               for( int i = 0; i < lSize; i++ )
               {
                        m_pTransactionSetList.add(null);
               }
           }
           if( m_pTransactionSetList.get(lSetID) == null ) {
                                                m_pTransactionSetList.set(lSetID, new PrefTrxSet(this, lSetID));
                                                if( isTemporary() )
                    ((PrefTrxSet)m_pTransactionSetList.get(lSetID)).setLoaded();
               }
   }


   /**
    * Single rating counter shared by every set ID; bit 2 tracks changes to it.
    */
   int m_lNumRated;


   /**
    * Per-engine data keyed by engine name and guarded by m_mutex.
    */
   HashMap m_engineData = new HashMap();

    /**
     * Indexed by set ID; entries stay null until the matching init method creates them.
     */
    public ArrayList m_pRatingSetList;
            public ArrayList m_pMentorSetList;
            public ArrayList m_pTransactionSetList;

    /**
     * Field-level dirty flags; bits 0, 2, 3 and 5 are set in this class for the timestamp, rating
     * count, mentors and ratings.
     */
    PrefBitVector    m_dirtyBits;

    /**
     * Lock object for the set lists and engine data; getMutex exposes it.
     */
    Object m_mutex = new Object();


   /**
    * Follows the same steps as queryRaterPredictions. It differs in that threshold_bb is parsed
    * whenever present, even when the cutoff is 0, and threshold_wb is parsed without a check, so
    * either value must be a valid integer or parseInt throws NumberFormatException.
    */
   public PrefPredictionList  queryPredictionsList(Properties property, ArrayList otherUsers, IntList itemList)
   {

            int         lSize;
            PrefPredictionList  pNewList= null;
            PrefPredictionList  pOrigList= null;

            PrefEngine  pEngine  =null;
            boolean         boolAsc;            // order.
        String          strValue;
            String          strTmp;
            String          strEngine;
            String          strToken;
            String          strDef;
            String          strOrder;

     //
     // Properties:
     //
     // engine - name of chosen engine
     // order  - bestbet|confidence|item|prediction|worstbet, optionally followed by ascending
     // cache  - cut off number of entries or percentage of number of items in list
     // threshold_bb - Ignore predictions below this value
     // threshold_wb - Ignore predictions above this value
     // default_predictions - whether to fall back to the engine's default predictions
     //
            boolAsc = true;
            strEngine = property.getProperty("engine");
            pEngine = null;
           if( strEngine != null )
           {
                   pEngine = getDB().getEngine(strEngine);
               if( null == pEngine)
                   return new PrefPredictionList(getDB());    /* unknown engine name */
           }
     // use default engine if no preference
            if( pEngine == null )
                   pEngine =getDB().getEngine();
            if( null == pEngine)
                   return new PrefPredictionList( getDB() );    /* no engine defined */

            // As in queryRaterPredictions, the caller's otherUsers list gets this rater at index 0
            // only for the engine call.
            if( isLoaded())
            {
                // With other raters, predictions are computed from them instead of the cached list.
                if( otherUsers.size() != 0)
                {
                    otherUsers.add(0,this);
                    if( itemList.size() != 0)
                        pNewList = pEngine.getPredictions(otherUsers, itemList, property);
                    else
                        pNewList = pEngine.getPredictions(otherUsers, property);
                    otherUsers.remove(this);
                }
                else
                {
                    if( itemList.size() != 0)
                        pNewList = pEngine.getPredictions(this, itemList, property);
                    else {
                        pOrigList = pEngine.getPredictions(this, property);
                        if( pOrigList!= null && pOrigList.getSize() == 0)
                            pOrigList=null;
                        }
                }
            }
            if( null == pOrigList && null == pNewList)
            {
            // //
            // If we didn't get predictions (e.g. rater didn't exist),
            // fall back to the default predictions unless disabled.
            // //
                strDef = property.getProperty("default_predictions");
                if( !isLoaded() ||
            (strDef == null) ||
            strDef.equalsIgnoreCase("true"))
                {
                    if( itemList.size() != 0)
                        pNewList = pEngine.getDefaultPredictions(itemList, property);
                    else {
                        pOrigList = pEngine.getDefaultPredictions(property);
                        if( null == pOrigList || pOrigList.getSize() == 0) {
                            pNewList= new PrefPredictionList(getDB());
                            pOrigList = null;
                        }
                    }
                }
            }

          //
          // Ordering:
          //
         strValue = property.getProperty("order");
         if( strValue != null) {

             StringTokenizer   qScanner = new StringTokenizer(strValue, " ");
             strOrder = qScanner.nextToken();
             if( qScanner.hasMoreTokens() ){
                 strToken = qScanner.nextToken();
                 boolAsc  = strToken.equalsIgnoreCase("ascending");
             }
         }
             else
             strOrder = "bestbet";

        // Copies the engine's entries into a new list so that reordering and resizing act on the
        // copy.
        if( null == pNewList) {
            lSize = pOrigList != null ? pOrigList.getSize() : 0;

            pNewList= new PrefPredictionList(getDB());
            pNewList.reserve(lSize);
            for (int i = 0; i < lSize; ++i)
                pNewList.add(pOrigList.get(i));
         }
         // reorder
            if( strOrder.equalsIgnoreCase("bestbet"))
            {
                    boolean boolClickStream=  (pEngine.getEngineType() == 2);
                    pNewList.orderByGoodness(boolClickStream) ;
            }
            else if( strOrder.equalsIgnoreCase("confidence"))
                    pNewList.orderByConfidence(boolAsc);
            else if( strOrder.equalsIgnoreCase("item"))
                 pNewList.orderByItemID(boolAsc);
            else if( strOrder.equalsIgnoreCase("prediction"))
                 pNewList.orderByPrediction(boolAsc);
            else if( strOrder.equalsIgnoreCase("worstbet"))
                pNewList.orderByBadness();


            // //
            // Limiting
            // //


        pOrigList= null;
        // The cutoff is computed from the size after ordering; ordering does not change the size.
        int luDummy = pNewList.getSize();
        int luCutoff =0;
        double dCutoff = 100.0;
        boolean boolPercent = true;

        strValue = property.getProperty("cache");
        if( strValue != null) {
            PrefQueryScanner  scanner = new PrefQueryScanner(strValue);
            dCutoff= scanner.scanSize(strValue);
            boolPercent= scanner.getBoolPercent();
        }
        if( boolPercent)
            luCutoff = (int)(luDummy * dCutoff / 100.0);
        else
            luCutoff = luDummy < (int)dCutoff ? luDummy : (int)dCutoff;


        int lThreshold =0;
        // strTmp keeps the threshold_bb value for the test below, so the best-bets branch runs
        // only when that property was present.
        if( ( strTmp=property.getProperty("threshold_bb") ) != null)
       lThreshold = Integer.parseInt(strTmp);


        if( luCutoff != 0 && strTmp != null)
        {
            // Adjust cutoff
            if( luCutoff < pNewList.getSize() && pNewList.get(luCutoff).getlValue() >= lThreshold) {
                for (int i = luCutoff + 1; i < pNewList.getSize() && pNewList.get(i).getlValue() >= lThreshold; ++i)
                    ++luCutoff;
            } else {
                for (int i = luCutoff -1 ; i >= 0 && pNewList.get(i).getlValue() < lThreshold; --i)
                    --luCutoff;
            }
        }
        else
            if( luCutoff != 0 && ((property.getProperty("threshold_wb")) != null))
            {
                // Reads threshold_wb a second time to parse it, since no local variable holds it.
                lThreshold = Integer.parseInt(property.getProperty("threshold_wb"));

                // Adjust cutoff
                if( luCutoff < pNewList.getSize() && pNewList.get(luCutoff).getlValue() <= lThreshold) {
                    for (int i = luCutoff+1; i < pNewList.getSize() && pNewList.get(i).getlValue() <= lThreshold; ++i)
                        ++luCutoff;
                } else {
                    for (int i = luCutoff-1; i >= 0 && pNewList.get(i).getlValue() > lThreshold; --i)
                        --luCutoff;
                }
            }


        // As in queryRaterPredictions, the list is trimmed only for a loaded rater with a non-zero
        // cutoff.
        if( luCutoff != 0 && isLoaded()) {
           if( pNewList.getSize() > luCutoff)
             pNewList.resize(luCutoff);
          }

        return pNewList;

    }

}
