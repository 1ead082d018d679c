/*
 * Creates LikeMinds user and item records on demand for PZN resources that have no LikeMinds id
 * yet. Each method asks the recommender for a new id, then writes the PZN identifiers into that
 * record's fields. Both methods return -1 when an input is null or creation fails.
 */
package com.ibm.wcp.analysis.likeminds;

import com.andromedia.recommender.amRecommender;
import com.andromedia.recommender.amRow;

public class LM {
  public String copyright = "Licensed Materials - Property of IBM\n\n5724-B88\n\n" + "\u00A9 Copyright IBM Corp. 2001, 2002";

  // Generates an LM user on the fly
  public static int createUser(PznLmUser user, amRecommender ar)
  {
    int lmuserid=-1;
    amRow arow[];
    String[] fields;

    // A user without a resource id gets no record, because resource_id would have nothing to
    // store, so the method returns -1.
    if ((user != null) && (ar != null) && (user.getResourceId() != null))
    {
      if ((lmuserid = ar.createUser(null)) != -1)
      {
        int [] userids = new int [1];

        userids[0] = lmuserid;

        fields = new String[1];
        fields[0] = new String("resource_id");
        arow = new amRow[1];
        arow[0] = new amRow();
        arow[0].add(user.getResourceId());
        // The arrays line up by position: userids[0] gets the single field resource_id with the
        // single row value.
        ar.updateUserFields(userids,fields,arow);


      }
      else
      {
        System.out.println("Error: adding new LikeMinds user.");
      }
    }
    return lmuserid;
  }

  // Generates an LM item on the fly
  public static int createItem(PznLmItem item, amRecommender ar)
  {
    int lmitemid=-1;
    amRow arow[];
    String[] fields;

    if ((item != null) && (ar != null))
    {
      if ((lmitemid = ar.createItem(null)) != -1)
      {
        int [] itemids = new int [1];

        itemids[0] = lmitemid;

        fields = new String[2];
        fields[0] = new String("resource_id");
        fields[1] = new String("resource_collection");

        arow = new amRow[1];
        arow[0] = new amRow();
        arow[0].add(item.getResourceId());
        arow[0].add(item.getResourceCollectionName());

        // Field names and row values pair by position, so resource_id comes before
        // resource_collection in both.
        ar.updateItemFields(itemids,fields,arow);

      }
      else
      {
        System.out.println("Error: adding new LikeMinds item.");
      }
    }
    return lmitemid;
  }
}
