/*
 * Records user ratings and actions in LikeMinds through the legacy amRecommender client. init
 * reads the host and port from a classpath properties resource, or falls back to defaults, and
 * builds the client. Each log call maps the PZN user and item to LikeMinds ids and creates missing
 * records through LM. It then sends one synchronous comma-delimited transaction and asks the
 * server to purge its user and item caches. Transaction types come from LmTrxTypeInfo.
 */
package com.ibm.wcp.analysis.likeminds;

import com.andromedia.lmserver.amServer;
import com.andromedia.recommender.amLRS;
import com.andromedia.recommender.amRating;
import com.andromedia.recommender.amRecommender;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

@SuppressWarnings("unchecked")
public class LegacyLogApi implements ILmLogApi, ILMRecommender {

  /**
   * Legacy API implementation of log functionality. 
   *
   */
  private static final String copyright = "Licensed Materials - Property of IBM\n\n5724-B88\n\n" + "\u00A9 Copyright IBM Corp.  2001, 2002";
  private static final int RECOMMENDER   	    = 1;

  /**
   * Built once by init. Its host and port also address the amServer that purges caches.
   */
  private amRecommender   ar  		    = null;
  /**
   * Going by the checks below, a mapped id below 0 means an error and 0 means no LikeMinds record
   * yet.
   */
  LmItemTranslator itemTranslator = new LmItemTranslator();
  LmUserTranslator userTranslator = new LmUserTranslator();
  
  public LegacyLogApi() {
  	init();
  }
  
  public void init()
  {
  	// The defaults stand unless the resource exists. If it does, server takes its lmHost value,
  	// and a missing lmPort falls back to DEFAULT_PORT.
  	String server = ILMRecommender.DEFAULT_HOST;
  	int iport = ILMRecommender.DEFAULT_PORT;
  	
    try
    {
      ClassLoader cd = null;
      try
      {
        cd  = this.getClass().getClassLoader();
      }
      catch(Exception e)
      {
        System.out.println("Exception for getClassLoader");
      }

      InputStream stream = cd.getResourceAsStream(LPS_LMHOST);

      Properties prop = new Properties();
      if(stream	!= null ) {
        try {
          // The finally closes the stream even if load throws. The outer catch then reports the
          // IOException and the defaults stay.
          prop.load( stream );
        } finally {
          stream.close();
        }
        server = prop.getProperty(ILMRecommender.LPS_HOST);
        String port = prop.getProperty(ILMRecommender.LPS_PORT );
        if (port != null)
        {
          iport = Integer.valueOf(port);
        }
        else
        {
          iport=ILMRecommender.DEFAULT_PORT;
        }
      }
    }

    catch( FileNotFoundException ex ) {
      System.out.println("File not found exception " + ex );
    }
    catch( IOException exIO ) {
      System.out.println("IO Exception " + exIO );
    }

    // create and initialize amRecommender object
    ar = new amRecommender( RECOMMENDER, server, iport );
  }
  
  public void logRating(PznLmUser user, PznLmItem item,int value, Hashtable filters)
  {
  	if (user != null && item != null) {
  	  int lmUser  = userTranslator.mapPZNToLMUser(user.getResourceId());
  	  int lmItem  = itemTranslator.mapPZNToLMItem(item.getResourceId(), item.getResourceCollectionName());
  	  
  	  // test if there is an exception
  	  if (lmUser < 0 || lmItem < 0) {
		System.out.println("Logging failed - Invalid User,Item, or LikeMinds Server");
  	  } else {
  		
  		// if either the user or item is new, generate a new id
        if (lmUser == 0) {
          // A new record is created only for an id of 0. LM.createUser returns -1 on failure, and
          // the check below catches that.
          lmUser = LM.createUser(user, ar);
        }  
        if (lmItem == 0) {
          lmItem = LM.createItem(item, ar);
        }
      	                 
	  	amRating aRating = new amRating();
	  	aRating.set(lmItem, value);
	  	amRating allRatings[] = new amRating [1];
	  	allRatings[0] = aRating;
	  	 	 
	    // Checked again after creation, because either id may now be -1.
	    if ((ar == null) || (lmUser == -1) || (lmItem == -1)) {
	      System.out.println("Logging failed: Error accessing LikeMinds database.");
	    } else {
	      Properties prop = new Properties();
	      String data[] = new String[1];
          // Each data line follows this field order. For example, user 15, item 42 and rating 4
          // send "15, 42 , 4".
          prop.put("format","user_id, item_id, value");
          prop.put("delimiter", ",");
          prop.put("process","sync");
          String trans = new String( String.valueOf(lmUser) + ", " + String.valueOf(lmItem) + " , " + String.valueOf( value));
          data[0]= trans;
          
          // Sends the single row under the prefRating name and waits for it, because process is
          // sync.
          ar.addTransactions("prefRating", prop, data, data.length);
  	      
          // The client is cast to amLRS to get its host and port. The user and item caches are
          // then purged after the transaction.
          amServer as = new amServer(((amLRS)ar).getHost(), ((amLRS)ar).getPort());
          as.purgeUserCache(ar.getHandlerID(),1);
          as.purgeItemCache(ar.getHandlerID(),1);
	    }
  	  }
  	}
  }

  public void logAction(PznLmUser user, PznLmItem item, int trxType, Hashtable filters)
  {
  	if (user != null && item != null) {
  	  int lmUser = userTranslator.mapPZNToLMUser(user.getResourceId());
  	  int lmItem = itemTranslator.mapPZNToLMItem(item.getResourceId(), item.getResourceCollectionName());
  		
      // test if there is an exception
      if (lmUser < 0 || lmItem < 0) {
	    System.out.println("Logging failed - Invalid User,Item, or LikeMinds Server");
      } else {
  		
  	    // if either the user or item is new, generate a new id
        if (lmUser == 0) {
  	      lmUser = LM.createUser(user, ar);
        }  
        if (lmItem == 0) {
          lmItem = LM.createItem(item, ar);
        }
  		
        if ((ar == null) || (lmUser == -1) || (lmItem == -1)) {
          System.out.println("Logging failed - Invalid User,Item, or LikeMinds Server");
        } else {
          Properties prop = new Properties();
          String data[] = new String[1];
          // Same flow as logRating, but the third field is the transaction type and the row is
          // sent under xactions.
          prop.put("format","user_id,item_id, type_id");
          prop.put("delimiter", ",");
          prop.put("process","sync");
          String trans = new String( String.valueOf(lmUser) + ", " + String.valueOf(lmItem) + " , " + String.valueOf(trxType));
          data[0]= trans;
          ar.addTransactions("xactions", prop, data, data.length);
  		
          amServer as = new amServer(((amLRS)ar).getHost(), ((amLRS)ar).getPort());
          as.purgeUserCache(ar.getHandlerID(),1);
          as.purgeItemCache(ar.getHandlerID(),1);
        }
      }
  	}
  }
  
  public Vector getLmTrxTypes() {
  	// Each call builds a new LmTrxTypeInfo and returns its list.
  	LmTrxTypeInfo lti = new LmTrxTypeInfo();
  	return lti.getLmTrxTypeList();
  }
}
