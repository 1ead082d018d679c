package com.ibm.wcp.analysis.likeminds;

import com.ibm.wcp.runtime.util.RuntimeUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * 
 * LmLogApi provides methods to log a pzn system's rating and trx api
 * calls to the Like Minds server
 */
public class LmLogApi implements ILmLogApi, ILMRecommender {
    private static final String copyright =
	    "Licensed Materials - Property of IBM\n"
		    + "\n"
		    + "5724-B88\n"
		    + "\n"
		    + "\u00a9 Copyright IBM Corp.  2001, 2002";


    private	IJavaRecommender ar = null;
    private	LmTrxTypeInfo lti = null;

    public LmLogApi() {
        init();
    }

    /**
     * The recommender is loaded by class name. Any Throwable, including a missing class, is routed
     * to handleException and leaves ar null, which makes logRating and logAction do nothing.
     */
    public void init() {
        try {
            ar =
                    (IJavaRecommender) Class
                            .forName(
                                    "com.ibm.wcp.runtime.feedback.lm.comm.JavaRecommender")
                            .newInstance();
        } catch (Throwable t) {
            handleException(t);
        }
    }

	/**
	 * Unrecognised strategy names produce no output. The _rethrow names log exactly like their
	 * plain forms, and this method never throws.
	 */
	private void handleException(Throwable e) {
		if (e == null)
			return;
		// Determine which error handling strategy should be used.
		String exceptionHandlingStrategy = getExceptionStrategy();
		if (exceptionHandlingStrategy == null)
			exceptionHandlingStrategy =
				RuntimeUtils.getRuntimeExceptionHandlingScheme();

		// React in accordance with system property setting

		// Do nothing
		if ("ignore".equals(exceptionHandlingStrategy)) {
			; // Do nothing
		}

		// Send error message to System.err
		else if (
			"logMessage_stderr".equals(exceptionHandlingStrategy)
				|| "logMessage_stderr_rethrow".equals(exceptionHandlingStrategy))
			System.err.println(e.getMessage());

		// Send error message to System.out
		else if (
			"logMessage_stdout".equals(exceptionHandlingStrategy)
				|| "logMessage_stdout_rethrow".equals(exceptionHandlingStrategy))
			System.out.println(e.getMessage());

		// Send stack trace to System.err
		else if (
			"logStackTrace_stderr".equals(exceptionHandlingStrategy)
				|| "logStackTrace_stderr_rethrow".equals(exceptionHandlingStrategy))
			e.printStackTrace();

		// Send stack trace to System.out
		else if (
			"logStackTrace_stdout".equals(exceptionHandlingStrategy)
				|| "logStackTrace_stdout_rethrow".equals(exceptionHandlingStrategy))
			e.printStackTrace(System.out);

		// Send message and stack trace to System.err
		else if (
			"logMessageAndStackTrace_stderr".equals(exceptionHandlingStrategy)
				|| "logMessageAndStackTrace_stderr_rethrow".equals(exceptionHandlingStrategy)) {
			System.err.println(e.getMessage());
			e.printStackTrace();
		}

		// Send message and stack trace to System.out
		else if (
			"logMessageAndStackTrace_stdout".equals(exceptionHandlingStrategy)
				|| "logMessageAndStackTrace_stdout_rethrow".equals(
					exceptionHandlingStrategy)) {
			System.out.println(e.getMessage());
			e.printStackTrace(System.out);
		}

	}

	/**
	 * Returning null makes handleException use the runtime-wide scheme from RuntimeUtils. A
	 * subclass can override this to pick a strategy of its own.
	 */
	public String getExceptionStrategy( ) {
		return null;
	}	 
	
    /**
     * Logs only when both mapped ids are above 0. For user 12, item 34 and value 5, the single row
     * sent to prefRating is "12, 34 , 5". Filter columns are written only when the add succeeds.
     */
    public void logRating(PznLmUser user, PznLmItem item, int value, Hashtable filters) {

        if (ar != null) {
            if (user != null && item != null) {
                // get Like Minds values
                int lmUser = ar.mapPZNToLMUser(user.getResourceId());
                int lmItem =
                        ar.mapPZNToLMItem(
                                item.getResourceId(),
                                item.getResourceCollectionName());

                // if Like Minds values are not valid, send message to System.err
                if ((lmUser <= 0) || (lmItem <= 0)) {
                    System.err.println(
                            "Logging failed - Invalid User,Item, or LikeMinds Server");
                } else {
                    // check for errors getting Like Minds data
                    if ((ar == null) || (lmUser == -1) || (lmItem == -1))
                        System.err
                                .println(
                                        "Logging failed: Error accessing LikeMinds database.");
                    else { // log the rating to the Like Minds server

                        Properties prop = new Properties();
                        String[] data = new String[1];
                        //logging one data at a time
                        prop.put("format", "user_id, item_id, value");
                        prop.put("delimiter", ",");
                        prop.put("process", "sync");
                        String trans =
                                new String(
                                        String.valueOf(lmUser)
                                                + ", "
                                                + String.valueOf(lmItem)
                                                + " , "
                                                + String.valueOf(value));
                        data[0] = trans;
                        
                        //logging data
                        boolean success = ar.addTransactions("prefRating", prop, data, data.length);

                        if (success) {
                            // log the values for filter ids
                            setFilterIds(lmUser, filters);
                        }
                        // Both caches are purged after every attempted add, whether or not it
                        // succeeded.
                        ar.purgeUserCache(1);
                        ar.purgeItemCache(1);
                    }
                }
            }
        }
        
    }

    /**
     * Same flow as logRating, but it writes to xactions with the transaction type as the third
     * value. Failures are reported on System.out rather than System.err.
     */
    public void logAction(
            PznLmUser user,
            PznLmItem item,
            int trxType,
            Hashtable filters) {

        // if we have what we need, log the transaction
        if (ar != null && user != null && item != null) {

            // map the user to its Like Minds value
            int lmUser = ar.mapPZNToLMUser(user.getResourceId());
            // map the item to its Like Minds value
            int lmItem =
                    ar.mapPZNToLMItem(
                            item.getResourceId(),
                            item.getResourceCollectionName());

            // if user or item are invalid, or ar is null, send error message to System.out
            if ((lmUser <= 0) || (lmItem <= 0)) {
                System.out.println("Logging failed - Invalid User,Item, or LikeMinds Server");
            } else if (
                    (ar == null) || (lmUser == -1) || (lmItem == -1)) {
                System.out.println("Logging failed - Invalid User,Item, or LikeMinds Server");
            } else { // else log the transaction to the Like Minds server

                Properties prop = new Properties();
                String[] data = new String[1];
                prop.put("format", "user_id,item_id, type_id");
                prop.put("delimiter", ",");
                prop.put("process", "sync");
                String trans =
                        new String(
                                String.valueOf(lmUser)
                                        + ", "
                                        + String.valueOf(lmItem)
                                        + " , "
                                        + String.valueOf(trxType));
                data[0] = trans;
                // log the transactions
                boolean success = ar.addTransactions("xactions", prop, data, data.length);
                if (success) {
                    //log the values for filter ids
                    setFilterIds(lmUser, filters);
                }
                ar.purgeUserCache(1);
                ar.purgeItemCache(1);
            }
        }
        
    }

    /**
     * Filter keys and values must be Strings. A key whose getFilterKey is null is dropped. When
     * several keys map to one column, the first seen in Hashtable iteration order wins. columns
     * and values[0] are parallel arrays for the single user row. An empty table still calls
     * updateUserFields with empty arrays.
     */
    private void setFilterIds(int lmUser, Hashtable parms) {
        if(parms == null)
            return;
        Iterator keys = parms.keySet().iterator();
        ArrayList columnList = new ArrayList();
        ArrayList valueList = new ArrayList();
        String column = null;
        String key = null;
        while(keys.hasNext()) {
            key = (String) keys.next();
            column = ar.getFilterKey(key);
            if(column != null && (! columnList.contains(column))) {
                columnList.add(column);
                valueList.add((String) parms.get(key));
            }
        }
        int[] users = new int[1];
        users[0] = lmUser;
        String[] columns = new String[columnList.size()];
        String[][] values = new String[1][columnList.size()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = (String) columnList.get(i);
            values[0][i] = (String) valueList.get(i);
        }
        ar.updateUserFields(users, columns,values);
    }


    /**
     * A fresh LmTrxTypeInfo per call means the list is reread from the database each time. The
     * result is null when the query fails.
     */
    public Vector getLmTrxTypes() {
        lti = new LmTrxTypeInfo();
        return lti.getLmTrxTypeList();
    }

}
