package com.ibm.wcp.runtime.feedback.lm.share;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.util.IntList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * A recommendation engine, one of those named in db.applic.engine.source. Settings
 * "&lt;engine&gt;.&lt;key&gt;": mentor_set, rating_set and transaction_family name its sets (the
 * first of each kind by default; no transaction family when absent), type is 1 for ratings,
 * 2 for a click stream or 3 for item affinity, min_ratings (default 1) is the number of ratings
 * a predictable rater needs, min_common (default 1) the number of common items a similarity needs.
 *
 * A rater's prediction for an item is the average of its mentors' ratings of the item,
 * weighted by the mentors' values; the confidence is the share (0..100) of the mentors that
 * rated it. Items the rater rated are not predicted.
 *
 * An item affinity engine predicts, for anyone, the items that the affinity rows of the sample
 * items (query property "items", e.g. "12, 40") name, with the rows' prediction and confidence
 * (as 0..100); an item named by several samples takes its best row, and the samples are not
 * predicted. The rows are those the market basket source item_affinity (default the first of
 * db.applic.item_affinity.source) writes to its output.table (default lps_item_affinity).
 */
public class PrefEngine
{
	PrefDB	m_pDB;
	String	m_strName;
	int		m_lMentorSetID;
	int		m_lRatingSetID;
	int		m_lTrxFamilyID;
	int		m_lType;

	static final int TYPE_AFFINITY = 3;

	public PrefEngine(PrefDB pDB, String strName)
	{
		m_pDB = pDB;
		m_strName = strName;
		m_lMentorSetID = Math.max(0, pDB.getMentorSetMgr().getID(getAttr("mentor_set")));
		m_lRatingSetID = Math.max(0, pDB.getRatingSetMgr().getID(getAttr("rating_set")));
		m_lTrxFamilyID = -1;
		if (getAttr("transaction_family") != null && pDB.getTransactionSetMgr().isValid(getAttr("transaction_family")))
			m_lTrxFamilyID = pDB.getTransactionSetMgr().getInfo(getAttr("transaction_family")).getID();
		m_lType = getIntAttr("type", 1);
	}

	String getAttr(String strKey)
	{
		return m_pDB.getStringConfigValue(m_strName + "." + strKey);
	}

	int getIntAttr(String strKey, int lDefault)
	{
		Integer value = m_pDB.getIntConfigValue(m_strName + "." + strKey);
		return value == null ? lDefault : value.intValue();
	}

	public PrefDB getDB()					{ return m_pDB; }
	public String getName()					{ return m_strName; }
	public int getMentorSetID()				{ return m_lMentorSetID; }
	public int getRatingSetID()				{ return m_lRatingSetID; }
	public int getTransactionFamilyID()		{ return m_lTrxFamilyID; }
	public int getEngineType()				{ return m_lType; }

	/**
	 * Similarity 0..100 of two raters. With a transaction family: the items both used over the
	 * items either used. Otherwise, over the items both rated: 100 less the mean difference of
	 * their ratings as a share of the rating scale (db.applic.param.NumberRatingValues, default
	 * 13). 0 with fewer common items than min_common.
	 */
	public int getRaterSimilarity(PrefRater a, PrefRater b)
	{
		if (m_lTrxFamilyID >= 0)
		{
			IntList itemsA = items(a.getTransactions(m_lTrxFamilyID).getItems());
			IntList itemsB = items(b.getTransactions(m_lTrxFamilyID).getItems());
			int lCommon = 0;
			for (int i = 0; i < itemsA.size(); i++)
				if (itemsB.contains(itemsA.get(i)))
					lCommon++;
			int lAll = itemsA.size() + itemsB.size() - lCommon;
			if (lAll == 0 || lCommon < getIntAttr("min_common", 1))
				return 0;
			return (int) Math.round(100.0 * lCommon / lAll);
		}
		PrefCommonRatingsIterator it = new PrefCommonRatingsIterator(a, b, m_lRatingSetID);
		int lCommon = 0;
		double dDiff = 0;
		while (it.hasNext())
		{
			PrefRating rating = (PrefRating) it.next();
			dDiff += Math.abs(rating.m_fValue - it.getOtherValue());
			lCommon++;
		}
		if (lCommon == 0 || lCommon < getIntAttr("min_common", 1))
			return 0;
		Short values = m_pDB.getShortConfigValue("db.applic.param.NumberRatingValues");
		double dScale = (values == null ? 13 : values.intValue()) - 1;
		return (int) Math.round(Math.max(0, 100.0 * (1 - dDiff / lCommon / dScale)));
	}

	IntList items(PrefTransactionItemIterator it)
	{
		IntList list = new IntList();
		while (it.hasMoreElements())
			list.add(it.nextElement());
		return list;
	}

	/**
	 * A rater is predictable with at least lMinItems ratings (min_ratings when negative) and
	 * at least one mentor, or at least lConfidence mentors when that is positive.
	 */
	public boolean isPredictable(PrefRater pRater, int lConfidence, int lMinItems)
	{
		if (lMinItems < 0)
			lMinItems = getIntAttr("min_ratings", 1);
		return pRater.getNumAllRatings(m_lRatingSetID) >= lMinItems
			&& pRater.getNumMentors(m_lMentorSetID) >= Math.max(1, lConfidence);
	}

	/**
	 * The rater's personal predictions from its mentors; kept on the rater until asked with
	 * redo_predictions=true.
	 */
	public PrefPredictionList getPredictions(PrefRater pRater, Properties prop)
	{
		if (m_lType == TYPE_AFFINITY)
			return getAffinities(null, prop);
		PrefEngineData data = pRater.getEngineData(this);
		if (data != null && !"true".equalsIgnoreCase(prop.getProperty("redo_predictions")))
			return data.getPredictions();
		PrefPredictionList list = predict(pRater, mentors(pRater), null);
		pRater.setEngineData(this, new PrefEngineData(list));
		return list;
	}

	public PrefPredictionList getPredictions(PrefRater pRater, IntList items)
	{
		return predict(pRater, mentors(pRater), items);
	}

	public PrefPredictionList getPredictions(PrefRater pRater, IntList items, Properties prop)
	{
		if (m_lType == TYPE_AFFINITY)
			return getAffinities(items, prop);
		return getPredictions(pRater, items);
	}

	/** Predictions for the first rater of the list, with the others as mentors weighted by similarity. */
	public PrefPredictionList getPredictions(ArrayList raters, Properties prop)
	{
		return getPredictions(raters, null, prop);
	}

	public PrefPredictionList getPredictions(ArrayList raters, IntList items, Properties prop)
	{
		PrefRater pRater = (PrefRater) raters.get(0);
		HashMap weights = new HashMap();
		for (int i = 1; i < raters.size(); i++)
		{
			PrefRater other = (PrefRater) raters.get(i);
			int lSim = getRaterSimilarity(pRater, other);
			if (lSim > 0)
				weights.put(other, new Double(lSim));
		}
		return predict(pRater, weights, items);
	}

	/** Predictions for anyone: each item's average rating in the rating set, confidence 0. */
	public PrefPredictionList getDefaultPredictions(Properties prop)
	{
		return getDefaultPredictions(null, prop);
	}

	public PrefPredictionList getDefaultPredictions(IntList items, Properties prop)
	{
		if (m_lType == TYPE_AFFINITY)
			return getAffinities(items, prop);
		PrefRatingSetInfo info = m_pDB.getRatingSetMgr().getInfo(m_lRatingSetID);
		String strItem = info.getFieldName("item_id");
		PrefRowSet rows = new PrefRowSet();
		m_pDB.getFields("select " + strItem + ", avg(cast(" + info.getFieldName("rating") + " as double)) from "
			+ info.getTableName() + " group by " + strItem, rows);
		PrefPredictionList list = new PrefPredictionList(m_pDB);
		for (int i = 0; i < rows.getSize(); i++)
		{
			int lItemID = rows.getRow(i).getField(0).getIntValue();
			if (items == null || items.contains(lItemID))
				list.add(new PrefPrediction(lItemID, rows.getRow(i).getField(1).getDoubleValue(), 0));
		}
		return list;
	}

	/** The rater's mentors in the engine's mentor set, with their values as weights. */
	HashMap mentors(PrefRater pRater)
	{
		HashMap weights = new HashMap();
		Iterator it = pRater.getMentors(m_lMentorSetID);
		while (it.hasNext())
		{
			PrefIMentor mentor = (PrefIMentor) it.next();
			PrefUser user = PrefUser.findUser(m_pDB, mentor.getMentorUserID());
			if (user.isLoaded() && mentor.getValue() > 0)
				weights.put(user, new Double(mentor.getValue()));
		}
		return weights;
	}

	PrefPredictionList predict(PrefRater pRater, HashMap weights, IntList items)
	{
		TreeMap sums = new TreeMap();	// item -> {weighted sum, weight sum, mentors}
		Iterator it = weights.keySet().iterator();
		while (it.hasNext())
		{
			PrefRater mentor = (PrefRater) it.next();
			double dWeight = ((Double) weights.get(mentor)).doubleValue();
			PrefIRatingIterator ratings = mentor.getRatingsI(m_lRatingSetID);
			while (ratings.hasNext())
			{
				PrefIRating rating = (PrefIRating) ratings.next();
				int lItemID = rating.getItemID();
				if ((items != null && !items.contains(lItemID)) || pRater.getRatingI(lItemID, m_lRatingSetID) != null)
					continue;
				double[] sum = (double[]) sums.get(new Integer(lItemID));
				if (sum == null)
					sums.put(new Integer(lItemID), sum = new double[3]);
				sum[0] += dWeight * rating.getValue();
				sum[1] += dWeight;
				sum[2]++;
			}
		}
		PrefPredictionList list = new PrefPredictionList(m_pDB);
		it = sums.keySet().iterator();
		while (it.hasNext())
		{
			Integer item = (Integer) it.next();
			double[] sum = (double[]) sums.get(item);
			list.add(new PrefPrediction(item.intValue(), sum[0] / sum[1], (int) Math.round(100 * sum[2] / weights.size())));
		}
		return list;
	}

	/** The affinity predictions for the sample items of "items", restricted to items when given. */
	PrefPredictionList getAffinities(IntList items, Properties prop)
	{
		String strSource = getAttr("item_affinity");
		if (strSource == null)
			strSource = m_pDB.getStringConfigValue("db.applic.item_affinity.source");
		String strTable = strSource == null ? null : m_pDB.getStringConfigValue(strSource.split(",")[0].trim() + ".output.table");
		String strSQL = "select item_id_2, prediction, confidence from "
			+ (strTable == null ? "lps_item_affinity" : strTable.trim()) + " where item_id_1 = ?";
		IntList samples = new IntList();
		TreeMap best = new TreeMap();	// item -> its best prediction
		StringTokenizer tokens = new StringTokenizer(prop.getProperty("items", ""), ", ");
		while (tokens.hasMoreTokens())
			samples.add(Integer.parseInt(tokens.nextToken()));
		for (int i = 0; i < samples.size(); i++)
		{
			PrefRow key = new PrefRow();
			key.add(new PrefField(samples.get(i)));
			PrefRowSet rows = new PrefRowSet();
			m_pDB.getFields(strSQL, key, rows);
			for (int j = 0; j < rows.getSize(); j++)
			{
				int lItemID = rows.getRow(j).getField(0).getIntValue();
				PrefPrediction pred = new PrefPrediction(lItemID, rows.getRow(j).getField(1).getDoubleValue(),
					(int) Math.round(100 * rows.getRow(j).getField(2).getDoubleValue()));
				PrefPrediction held = (PrefPrediction) best.get(new Integer(lItemID));
				if (!samples.contains(lItemID) && (items == null || items.contains(lItemID))
					&& (held == null || held.getPrediction() < pred.getPrediction()))
					best.put(new Integer(lItemID), pred);
			}
		}
		PrefPredictionList list = new PrefPredictionList(m_pDB);
		Iterator it = best.values().iterator();
		while (it.hasNext())
			list.add((PrefPrediction) it.next());
		return list;
	}
}
