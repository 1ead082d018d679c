/*
 * Finds or creates the PARMS row that stands for a set of key-value pairs, where KEY_VALUE_COMBO
 * rows link that PARMS id to each pair id. doSearch removes duplicate pairs from the current token
 * and resolves each pair to an id with a separate locator. It then looks for a PARMS row whose
 * KVCOUNT equals the pair count and which is joined to every pair id, using one self-join query
 * for up to 20 pairs and chunked queries with intersected results above that. doInsert relies on
 * the mKVTokens left by the last doSearch: it writes the PARMS row and one combo row per pair,
 * either at once or queued for runBatch.
 */
package com.ibm.wcp.runtime.feedback.sa.webmart;

import com.ibm.wcp.runtime.feedback.sa.external.parser.WsaKeyValue;
import com.ibm.wcp.runtime.feedback.sa.external.parser.WsaKeyValuePair;
import com.ibm.wcp.runtime.feedback.sa.logging.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

/**
 * Subclasses supply insertSQL, whose placeholders must follow the order bound in
 * getInsertStatement: the row id first when batched, then KVCOUNT, then the pair string column.
 */
public abstract class DBTokenLocatorHelperKVString extends DBTokenLocatorHelper {
	
	/**
	 * Placed after a schema by format to build the combo insert; parameter 1 takes the pair id and
	 * parameter 2 the PARMS id.
	 */
	private static final String INSERT_KEY_VALUE_COMBO_VALUES = "KEY_VALUE_COMBO(KEYVALUEPAIR_ID, PARMS_ID) VALUES(?, ?)";
	private static final String TABLE_PARMS = "PARMS";
	/**
	 * Fragments joined by getQueryStatement(Connection, int); each pair past the first adds one
	 * more KEY_VALUE_COMBO alias Tn, chained to the alias before it on PARMS_ID.
	 */
	private static String SELECT_START  = "SELECT P.ID FROM ";
	private static String TABLES_START_PARMS = ".PARMS P, ";
	private static String TABLES_START_KVC = ".KEY_VALUE_COMBO T1";
	private static String WHERE_START_COUNT = " WHERE P.KVCOUNT=?";
	private static String WHERE_START_ID_JOIN = " AND P.ID = T1.PARMS_ID";
	private static String WHERE_START_KVP_ID = " AND T1.KEYVALUEPAIR_ID=?";
	private static String JOIN_AND = " AND T";
	private static String JOIN_KVP_ID = ".KEYVALUEPAIR_ID=? AND ";
	private static String JOIN_PARMS_ID = ".PARMS_ID";
	private static String TABLE_PREFIX = "T";
	private static String TABLE_COMMA = ",";
	private static String TABLE_EQUAL = "=";
	private static String TABLE_KVC = ".KEY_VALUE_COMBO T";
	private static String EMPTY = " ";
	/**
	 * Largest number of pairs per query in a chunked search; the first chunk takes one more than
	 * this.
	 */
	private static int KVCHUNK_SIZE_DB2 = 19;
	
	/**
	 * Combo insert shared by all batched inserts until resetBlock closes it.
	 */
	private PreparedStatement KVComboStatement = null;
	protected String[] getSQLTable() { return null; }

    private static Logger mLogger = new Logger("com.ibm.wcp.runtime.feedback.sa.webmart.DBTokenLocatorHelperKVString", "WebMart");
	
	/**
	 * Resolved pair tokens from the last doSearch, deduplicated and in input order; doInsert and
	 * getKVTokens read them.
	 */
	private DBToken[] mKVTokens = null;
	/**
	 * Helper taken from the first resolved pair; runBatch flushes it before this class's own
	 * batches.
	 */
	private DBTokenLocatorHelper batchLocatorHelper = null;
	private DBTokenLocator kvLocator = null;
	private DBSQLCmdFactory cmdFactory = null;
	
	protected Logger getLogger() { return mLogger; }
	
	/**
	 * Subclasses can override this bound; it moves both the short/long search cut-off and the
	 * chunk sizes.
	 */
	protected int getKVChunkSize() { return KVCHUNK_SIZE_DB2; }
	
	/**
	 * Dropping the locator, helper and factory makes the next doSearch create them again from the
	 * token locator.
	 */
	public void resetCache()
	{
		if (batchLocatorHelper != null)
			batchLocatorHelper.resetCache();
		
		kvLocator = null;
		batchLocatorHelper = null;
		cmdFactory = null;
		
		super.resetCache();
	}
	
	/**
	 * The next batched doInsert prepares the combo statement again.
	 */
	public void resetBlock()
	{
		if (KVComboStatement != null)
		{
			
			try { KVComboStatement.close(); } catch (Exception exc) { }
            KVComboStatement = null;
		}
		
		super.resetBlock();
	}
	
	/**
	 * Binds the pair count as parameter 1 and the pair ids as parameters 2 through count + 1,
	 * matching the query built for that many pairs.
	 */
	protected PreparedStatement getQueryStatement(Connection aConnection) throws SQLException
	{
		if (mLogger.isEntryEnabled()) mLogger.entry("getQueryStatement()");
		
		int iLength = mKVTokens.length;
		PreparedStatement pStmt = getQueryStatement(aConnection, iLength);
		
		pStmt.setInt(1, iLength);
		for (int i = 0; i < iLength; i++)
		{
			pStmt.setLong(i+2, mKVTokens[i].getID());
			if (mLogger.isDebugEnabled()) mLogger.debug("getQueryStatement() kvpair_id = " + mKVTokens[i].getID());
		}
		
		if (mLogger.isEntryEnabled()) mLogger.exit("getQueryStatement()");
		return pStmt;
	}
	
	/**
	 * With schema S and 2 pairs the text is SELECT P.ID FROM S.PARMS P, S.KEY_VALUE_COMBO
	 * T1,S.KEY_VALUE_COMBO T2 WHERE P.KVCOUNT=? AND P.ID = T1.PARMS_ID AND T1.KEYVALUEPAIR_ID=?
	 * AND T2.KEYVALUEPAIR_ID=? AND T2.PARMS_ID=T1.PARMS_ID, which has iNumPairs + 1 placeholders.
	 * The inherited mQuery is overwritten on each call.
	 */
	private PreparedStatement getQueryStatement(Connection aConnection, int iNumPairs) throws SQLException
	{
		if (mLogger.isEntryEnabled()) mLogger.entry("getQueryStatement() - numPairs = " + iNumPairs);
		
		String schema = getTokenLocator().getDataSource().getSchema();
				
		mQuery = new StringBuffer(SELECT_START);
		mQuery.append(schema)
				.append(TABLES_START_PARMS)
				.append(schema)
				.append(TABLES_START_KVC);
		
		StringBuffer wherePart = new StringBuffer(WHERE_START_COUNT)
									.append(WHERE_START_ID_JOIN)
									.append(WHERE_START_KVP_ID);
		
		// Starts at 2 because alias T1 and its condition are already in the base text; each pass
		// adds the FROM alias and its WHERE condition together, so the two stay in step.
		for (int i = 2; i <= iNumPairs; i++)
		{
			wherePart.append(JOIN_AND)
						.append(i)
						.append(JOIN_KVP_ID)
						.append(TABLE_PREFIX).append(i)
						.append(JOIN_PARMS_ID)
						.append(TABLE_EQUAL)
						.append(TABLE_PREFIX).append(i-1)
						.append(JOIN_PARMS_ID);
			mQuery.append(TABLE_COMMA).append(schema).append(TABLE_KVC).append(i);
		}

		mQuery.append(wherePart);

		if (mLogger.isDebugEnabled()) mLogger.debug("getQueryStatement() sql = " + mQuery.toString());	

		PreparedStatement pStmt = aConnection.prepareStatement(mQuery.toString());
						
		if (mLogger.isEntryEnabled()) mLogger.exit("getQueryStatement()");
		return pStmt;	
	}	
	
		
	protected abstract String insertSQL();

	protected PreparedStatement getInsertStatement(Connection aConnection) throws SQLException
	{
		return getInsertStatement(aConnection, 0);
	}
	
	/**
	 * In batched mode the shared insertStatement is reused and the given id is bound first.
	 * Otherwise a new statement is prepared, which doInsert closes.
	 */
	protected PreparedStatement getInsertStatement(Connection aConnection, long id) throws SQLException
	{
		if (mLogger.isEntryEnabled()) mLogger.entry("getInsertStatement()");
		int count = 0;
		
		DBToken theToken = getToken();
		WsaKeyValuePair kvString = (WsaKeyValuePair) theToken.getTokenObject();	
				
		if (mLogger.isDebugEnabled()) mLogger.debug("getInsertStatement sql = " + insertSQL());
		PreparedStatement pStmt = null;
		
		if (batched)
		{
			if (insertStatement == null)
			{
				insertStatement = aConnection.prepareStatement(insertSQL());
			}
			
			pStmt = insertStatement;
				
			count++;
			setBatchId(pStmt, count, id);
			// Marks that runBatch has queued rows to send; doInsert adds the batch entry right
			// after this returns.
			addedToBatch = true;
		}
		else
		{
			pStmt = aConnection.prepareStatement(insertSQL());
		}
		
		DBToken aToken = new DBTokenKVString();
				
		// KVCOUNT is the deduplicated pair count, the same value that the search binds.
		if (kvString.keyValuePairString != null)
		{
			aToken.setTokenObject(kvString.keyValuePairString);
			count++;
			pStmt.setInt(count, mKVTokens.length);
			count++;
			pStmt = setStringColumn(pStmt, count, aToken);
			
		} else {
			// With no pair string, the bytes of a single space are stored in its place.
			byte[] kvps = EMPTY.getBytes();
			aToken.setTokenObject(kvps);
			count++;
			pStmt.setInt(count, mKVTokens.length);
			count++;
			pStmt = setStringColumn(pStmt, count, aToken);		
			
		}				
		if (mLogger.isEntryEnabled()) mLogger.exit("getInsertStatement()");
		
		return pStmt;
		
		
	}
	
	/**
	 * Subclasses can override how the batch row id is bound.
	 */
	protected void setBatchId(PreparedStatement pStmt, int count, long id) throws SQLException
	{
		pStmt.setLong(count, id);
		
	}
	
	/**
	 * Fills mKVTokens with resolved pair ids, then sets the found flag and the token id when a
	 * PARMS row with exactly these pairs exists.
	 */
	public void doSearch() throws Exception
	{
		Logger logger = getLogger();
		int maxChunkSize = getKVChunkSize();
		
		if (logger.isEntryEnabled()) logger.entry("doSearch()");
		
		Connection conn = getConnection();
		DBToken theToken = getToken();
		WsaKeyValuePair kvString = (WsaKeyValuePair) theToken.getTokenObject();	
		
		// first create a list of all the unique keyvaluepairs
		int iLength = kvString.keyValue.length;	
		Vector kvList = new Vector(iLength);
		Vector duplicateVector = new Vector();
		ListIterator dupIterator = null;
		boolean dup = false;
		WsaKeyValue mykvpair = null;
		DBToken aToken = null;		
		
		// Null entries are skipped, and equal pairs are kept once by a linear equals scan, so [a,
		// b, a] gives two tokens.
		for (int i = 0; i < iLength; i++)
		{
			if (kvString.keyValue[i] == null)
				continue;
				
			dup = false;
			dupIterator = duplicateVector.listIterator();
			while (dupIterator.hasNext() && !dup)
			{
				mykvpair = (WsaKeyValue) dupIterator.next();
				if (mykvpair.equals(kvString.keyValue[i]))
					dup = true;
			}
			
			if (dup == false)
			{
				//this is not a duplicate
				duplicateVector.add(kvString.keyValue[i]);
				
				aToken = new DBTokenKV();
		
				aToken.setID(0);
				aToken.setTokenType(53);
				aToken.setTokenObject(kvString.keyValue[i]);
				aToken.setObjectDataType(4);
				kvList.add(aToken);
			}
		}
		
		if (logger.isDebugEnabled()) logger.debug("doSearch() - actual kv pairs = " + kvList.size());
		
		iLength = kvList.size();
		// With no usable pairs this returns before any query, and the found flag is not set, so
		// doInsert adds an empty set; mKVTokens is emptied so no pairs of an earlier token are linked.
		if (iLength <= 0)
		{
			mKVTokens = new DBTokenKV[0];
			return;
		}
			
		mKVTokens = new DBTokenKV[iLength];
		
		ListIterator iterator = kvList.listIterator();
		for (int i = 0; i < iLength && iterator.hasNext(); i++)
		{
			mKVTokens[i] = (DBToken) iterator.next();
		}
		
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		
		try
		{
			// The pair locator is created on first use and reused until resetCache.
			if (kvLocator == null)
			{
				cmdFactory = getTokenLocator().getCmdFactory();
				kvLocator = (DBTokenLocator) cmdFactory.newSQLCmd(1);
				kvLocator.setBatched(batched);
			}
			
			// execute resolves each pair to its id, and getValue replaces the array entry with the
			// resolved token.
			for (int i = 0; i < iLength; i++)
			{
				kvLocator.resetNeededFields();
				kvLocator.setConnection(conn);
				kvLocator.setValue(mKVTokens[i]);
				
				kvLocator.execute();
				mKVTokens[i] = kvLocator.getValue();
			}
			
			// At this point we have the key value pairs associated with ids
			boolean bFound = false;
			
			// Example: with a chunk size of 19, 20 pairs take the single query and 21 pairs take
			// the chunked search.
			batchLocatorHelper = mKVTokens[0].getTokenLocatorHelper();
			
			// the long search queries the first chunk with maxChunkSize + 1 pairs
			if (mKVTokens.length > maxChunkSize + 1)
				bFound = doLongKVSearch(conn);
			else
				bFound = doShortKVSearch(conn);
				
			if (logger.isDebugEnabled()) logger.debug("doSearch() - bFound = " + bFound);
			
			if (bFound)
			{
				// found the parms token
				setFoundToken(true);
								
				// When the cache throws IndexOutOfBoundsException, queued rows are sent first in
				// batched mode, then the cache is emptied and the token stored again.
				if (cache != null)
				{
					try
					{
						cache.put((DBToken) getToken().clone());

					}
					catch (IndexOutOfBoundsException iobe)
					{
						if (batched) runBatch();
						//throw the current data out of the cache.
						cache.cleanCache();
						cache.put((DBToken) getToken().clone());
					}
				}
				
				if (logger.isDebugEnabled()) logger.debug("doSearch() found token id = " + getToken().getID());
			}
			
		}
		finally
		{
			// cleanup
			try { rs.close(); } catch (Exception exc) { }
			try { pStmt.close(); } catch (Exception exc) { }
			if (logger.isEntryEnabled()) logger.exit("doSearch()");
		}
	}
	
	/**
	 * Queries pairs 0 to 19, then chunks of at most 19 starting at index 19, and keeps only PARMS
	 * ids returned by every chunk. Example with 30 pairs: the first query covers 0 to 19, and the
	 * second, rebuilt for 11 pairs, covers 19 to 29.
	 */
	private boolean doLongKVSearch(Connection aConnection) throws SQLException
	{	
		Logger logger = getLogger();
		if (logger.isEntryEnabled()) logger.entry("doLongKVSearch()");	
		boolean bFound = false;
		int iLength = mKVTokens.length;
		HashSet setParms = new HashSet();
		HashSet newSetParms = new HashSet();
		
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		int maxChunkSize = getKVChunkSize();
		
		try
		{
			if (logger.isDebugEnabled()) logger.debug("doLongKVSearch() - set size = " + iLength);
			
			int i = 0;
			// build the query
			pStmt = getQueryStatement(aConnection, maxChunkSize+1);
			
			pStmt.setInt(1, iLength);
			// Binds maxChunkSize + 1 ids, filling every pair placeholder of this statement.
			for (i = 0; i <= maxChunkSize; i++)
			{
				pStmt.setLong(i+2, mKVTokens[i].getID());
				if (mLogger.isDebugEnabled()) 
				{
					mLogger.debug("doLongKVSearch() -  kvpair_id = " + mKVTokens[i].getID());
				}
			}
			
			//execute this query, 
			rs = pStmt.executeQuery();
					
			while (rs.next())
			{
				setParms.add(new Long(rs.getLong(1)));
			}					
			
			// An empty first chunk ends the search; rs is then closed in finally.
			if (setParms.isEmpty())
			{
				//the first chunk search returned nothing
				// that means that this object was not found.
				if (logger.isDebugEnabled()) logger.debug("doLongKVSearch() -  - search on 1st kv chunk returned empty");
				return bFound;
			}
			rs.close();
			
			
			// Each chunk begins at an index the previous chunk also covered, so index 19 is
			// queried twice.
			int iChunkStart = maxChunkSize;
			while (iChunkStart < iLength)
			{
				int iChunkEnd = iChunkStart + (maxChunkSize);
				int iChunkSize = maxChunkSize;
				// The statement is rebuilt only for the last, shorter chunk. A full chunk reuses
				// the first statement and rebinds parameters 2 to 20, so parameter 21 keeps the id
				// of pair 19 bound earlier, a pair that every surviving PARMS id already has.
				if (iChunkEnd >= iLength)
				{
					pStmt.close();
					// build the query
					iChunkSize = iLength - iChunkStart;
					
					pStmt = getQueryStatement(aConnection, iChunkSize );
				
				}
				
				if (logger.isDebugEnabled())
				{
					logger.debug("doLongKVSearch() -  - iChunkStart = " + iChunkStart);
					logger.debug("doLongKVSearch() -  - iChunkSize  = " + iChunkSize );
				}	
				
				// KVCOUNT is always the total pair count, not the chunk size, so only rows with
				// the full set can match.
				pStmt.setLong(1, iLength);
				for (int i2 = 0; i2 < iChunkSize ; i2++)
				{
					pStmt.setLong(i2+2, mKVTokens[iChunkStart+i2].getID());
				}
				// search on this new chunk.
				rs = pStmt.executeQuery();
				
				newSetParms.clear();
				
				while (rs.next())
				{
					newSetParms.add(new Long(rs.getLong(1)));
				}
				rs.close();
				
				if (newSetParms.isEmpty())
				{
					//this chunk did not find anything
					if (logger.isDebugEnabled()) logger.debug("doLongKVSearch() -  - this chunk search returned empty. Quitting");
					return bFound;
				}
				
				// Intersects in place: ids missing from this chunk's results are removed from
				// setParms.
				Iterator iterator = setParms.iterator();
				while (iterator.hasNext())
				{
					Long lParmId = (Long) iterator.next();
					if (newSetParms.contains(lParmId) == false)
					{
						// did not find this one in this chunk
						// remove it from the set
						iterator.remove();
					}
				}
								
				if (setParms.isEmpty())
				{
					//intersection of the search results is empty
					if (logger.isDebugEnabled()) logger.debug("doLongKVSearch() -  - intersection is empty. Quitting");
					return bFound;
				}
								
				iChunkStart = iChunkEnd;
			}
			
			if (setParms.isEmpty())
				return bFound;
			
			// If several PARMS ids survive, HashSet iteration order decides which one is used.
			Iterator ii = setParms.iterator();
			if (ii.hasNext())
			{
				bFound = true;
				setFoundToken(true);
				getToken().setID(((Long)ii.next()).longValue());
			}
				
		}  
		finally
		{
			// cleanup
			try { rs.close(); } catch (Exception exc) { }
			try { pStmt.close(); } catch (Exception exc) { }
			
			if (logger.isEntryEnabled()) logger.exit("doLongKVSearch()");
		}
		
		return bFound;
		
	}
		
	/**
	 * Uses the first row only; any further matching PARMS ids are ignored.
	 */
	private boolean doShortKVSearch(Connection aConnection) throws SQLException
	{
		Logger logger = getLogger();
		if (logger.isEntryEnabled()) logger.entry("doShortKVSearch()");
		
		boolean bFound = false;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		
		try
		{
			pStmt = getQueryStatement(aConnection);
			rs = pStmt.executeQuery();
					
			if (rs.next())
			{
				bFound = true;
				setFoundToken(true);
				getToken().setID(rs.getLong(1));
			}
		}
		finally
		{
			// cleanup
			try { rs.close(); } catch (Exception exc) { }
			try { pStmt.close(); } catch (Exception exc) { }
			if (logger.isEntryEnabled()) logger.exit("doShortKVSearch()");
		}
		
		return bFound;
	}
		
	/**
	 * Must follow doSearch, because it links the PARMS row to the pairs held in mKVTokens; with no
	 * pairs only the PARMS row is written.
	 */
	public void doInsert() throws SQLException
	{
		Logger logger = getLogger();
		if (logger.isEntryEnabled()) logger.entry("DoInsert()");
		
		int i, iLength = mKVTokens.length;
		PreparedStatement pStmt = null;
		PreparedStatement pKVCombo = null;
		Connection conn = getConnection();
		
		try
		{
			if (batched)
			{
				// In batched mode the id comes from nextId before anything reaches the database,
				// so combo rows can refer to it while still queued.
				long rID = nextId();
				pStmt = getInsertStatement(getConnection(), rID);
				getToken().setID(rID);
				pStmt.addBatch();
				if (KVComboStatement == null)
				{
					
					KVComboStatement = conn.prepareStatement(
											  format("INSERT INTO ", 
											   getTokenLocator().getDataSource().getSchema(),
											   INSERT_KEY_VALUE_COMBO_VALUES));
				}
				pKVCombo = KVComboStatement;
				
				
				for (i = 0; i < iLength; i++)
				{
					pKVCombo.setLong(1, mKVTokens[i].getID());
					pKVCombo.setLong(2, rID);
					if (logger.isDebugEnabled()) logger.debug("doInsert() kvpair id = " + mKVTokens[i].getID() + " parms id = " + rID);
					pKVCombo.addBatch();
				}
			}
			else {
				
				pStmt = getInsertStatement(conn);
				pStmt.executeUpdate();
				
				// Without batching, the new PARMS id is read back after the update and used for
				// every combo row.
				long lParmsID = getLatestID();
				getToken().setID(lParmsID);
				if (logger.isDebugEnabled()) logger.exit("DoInsert() parms id = " + lParmsID);
				
				pKVCombo = conn.prepareStatement(
										  format("INSERT INTO ", 
										   getTokenLocator().getDataSource().getSchema(),
										   INSERT_KEY_VALUE_COMBO_VALUES));
				if (logger.isDebugEnabled()) logger.debug("doInsert() sql = INSERT INTO KEY_VALUE_COMBO(KEYVALUEPAIR_ID, PARMS_ID) VALUES(?, ?)");
				
				for (i = 0; i < iLength; i++)
				{
					pKVCombo.setLong(1, mKVTokens[i].getID());
					pKVCombo.setLong(2, lParmsID);
					if (logger.isDebugEnabled()) logger.debug("doInsert() kvpair id = " + mKVTokens[i].getID() + " parms id = " + lParmsID);
					pKVCombo.executeUpdate();
				}
											
			}
			if (cache != null)
			{
				try
				{
					cache.put((DBToken) getToken().clone());
	
				}
				catch (IndexOutOfBoundsException iobe)
				{
					if (batched) runBatch();
					//throw the current data out of the cache.
					cache.cleanCache();
					cache.put((DBToken) getToken().clone());
				}
			}
		}
		finally
		{
			// cleanup
			// Batched statements are shared and stay open until resetBlock.
			if (!batched) try { pStmt.close(); } catch (Exception exc) { }
			if (!batched) try { pKVCombo.close(); } catch (Exception exc) { }
			if (logger.isEntryEnabled()) logger.exit("DoInsert()");
		}
	}
	
	/**
	 * Built once from the schema and the PARMS table name, then kept in mGetLargestId.
	 */
	public String getLargestIdSQL()
	{
		if (mGetLargestId == null)
		{
					
			mGetLargestId = format("SELECT MAX(ID) FROM ",
							getTokenLocator().getDataSource().getSchema(),
							TABLE_PARMS);
		}
		return mGetLargestId;		
	}
	
	/**
	 * Sends nothing unless a batched insert has been queued since the last run.
	 */
	public void runBatch() throws SQLException
	{
		try {
			
			if (addedToBatch)
			{
				// The flag is cleared first, so a failing executeBatch does not leave it set. The
				// order is the pair helper's batch, then PARMS rows, then combo rows; the cache is
				// emptied last.
				addedToBatch = false;
				//first run the batch for the kv tokens
				if (batchLocatorHelper != null)
					batchLocatorHelper.runBatch();
				
				insertStatement.executeBatch();
				KVComboStatement.executeBatch();
				cache.cleanCache();
			}
			
		} catch(SQLException s) {
			
			throw s;
			
		}
	}
			
	/**
	 * Returns the array itself, so changes by callers are seen by doInsert.
	 */
	public DBToken[] getKVTokens()
	{
		return mKVTokens;
	}
}
