/*
 * Stores and reads visit-to-item pairs in the table that the database maps to "visit_list". Each
 * statement is built from a template whose $-placeholders are filled in with PrefUtil.str_subst,
 * using column names that the database resolves. Values are bound as a PrefRow whose field order
 * must match the order of the ? marks. update calls find first, and inserts a row when no row
 * exists for the visit.
 */
package com.ibm.wcp.runtime.feedback.lm.tools;

import com.ibm.wcp.runtime.feedback.lm.db.PrefDB;
import com.ibm.wcp.runtime.feedback.lm.db.PrefGetFieldsIterator;
import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;
import com.ibm.wcp.runtime.feedback.lm.util.PrefUtil;

public class VisitList

{
    String m_strTable;

    PrefDB  m_pDB;

    /**
    *  Constructor
    */
    public VisitList( PrefDB db )
    {
        // The table name is resolved once here, and every statement below targets it.
        m_strTable = db.getDBTableName("visit_list");

	     m_pDB = db;
    }

    /*
     *  deleteRow - remove rows from table.
     *   String strWhere - Where clause content ex. ("age > 5")
     */
    public boolean deleteRow( String strWhere)
    {
		// strWhere goes into the delete unchanged, so the caller supplies the full condition text.
		return m_pDB.deleteRow( strWhere, m_strTable);
    }

    /**
     * A missing visit row becomes an insert, so callers can use update as an upsert without
     * checking first.
     */
    public boolean update( int visitID, int itemID )
    {
		int tmpID=0;

		// do a find for visit id, and only modify if found.
		if ( find (visitID, tmpID ) == false ) {
    		// insert it
	    	return insert(visitID,itemID);
		}

		// update it
		String sql=" update $update set $set where $where ";

		String visitIDName = m_pDB.getDBFieldName("visit_id");
		String itemIDName = m_pDB.getDBFieldName("item_id");
		
		// create the $set
		String set = new StringBuffer().append(itemIDName).append(" = ? ").toString();

		// create the $where
		String where = new StringBuffer().append(visitIDName).append(" = ? ").toString();


		sql = PrefUtil.str_subst(sql, "$update", m_strTable);
		sql = PrefUtil.str_subst(sql, "$set", set);
		sql = PrefUtil.str_subst(sql, "$where", where);

		// create PrefRow, and add elements
		PrefRow row = new PrefRow();
		row.reserve(2);
		
		// The bind order follows the SQL: the first ? is in the set clause (item id) and the
		// second is in the where clause (visit id).
		row.add( new PrefField(itemID) );
		row.add( new PrefField(visitID) );

		boolean r = m_pDB.updateFields(sql, row);

		return r;
    }

    public boolean find( int visitID, int itemID )
    {
		boolean boolSuccess = false;

		// The visit id is written into the where text as a literal number instead of being bound.
		String sql=" select $select from $table where $where ";

		String visitIDName = m_pDB.getDBFieldName("visit_id");
		String itemIDName = m_pDB.getDBFieldName("item_id");

		// create the $select
		String select = itemIDName;

		PrefUtil.str_comma_cat( select, visitIDName );

		// create the $where
		String where = new StringBuffer().append(visitIDName).append(" = ").append(Integer.toString(visitID)).toString();

		sql = PrefUtil.str_subst(sql, "$select", select);
		sql = PrefUtil.str_subst(sql, "$table", m_strTable);
		sql = PrefUtil.str_subst(sql, "$where", where);

		PrefGetFieldsIterator pIter = m_pDB.getFields(sql, 1);

		// A null iterator leaves boolSuccess false, so a failed query reads the same as "not
		// found".
		if ( pIter != null )
		{
	    	PrefField field = new PrefField();

	    	// should only be ONE result row
	    	if ( pIter.hasMoreRows() )
	    	{
				// get a single field
				boolSuccess = true;
				pIter.getField( 0, field );

				itemID = field.getIntValue();
		    }
		}
		return boolSuccess;
    }
    
    public boolean insert( int visitID, int itemID )
    {
		String values = new String();

		String sql = " insert into $insert ( $fields ) values ( $values ) ";

		String visitIDName = m_pDB.getDBFieldName("visit_id");
		String itemIDName = m_pDB.getDBFieldName("item_id");

		// create the $fields
		String fields = PrefUtil.str_comma_cat( itemIDName, visitIDName );
		
		// create the $values
		values = "?, ?";

		sql = PrefUtil.str_subst(sql, "$insert", m_strTable);
		sql = PrefUtil.str_subst(sql, "$fields", fields);
		sql = PrefUtil.str_subst(sql, "$values", values);

		// create PrefRow, and add elements
		PrefRow row = new PrefRow();
		row.reserve(2);
		
		// The bound values follow the fields list from str_comma_cat: item id first, then visit
		// id.
		row.add( new PrefField(itemID) );
		row.add( new PrefField(visitID) );

		boolean r = m_pDB.updateFields(sql, row);

	return r;
    }
    public int getMinRatability(){
      int lMin = 0;
      // When the lookup yields null, the lower bound falls back to 0.
      Integer tmpInt = m_pDB.getMinFieldInt("item_data", "ratability");
      if(tmpInt==null) lMin = 0;
	  else
	     lMin = tmpInt.intValue();    
	     return lMin; 
    }
    public int getMaxRatability(){
      int lMax = 100;
      // When the lookup yields null, the upper bound falls back to 100, so an unresolved range
      // reads as 0 to 100.
      Integer tmpInt = m_pDB.getMaxFieldInt("item_data", "ratability");
      if(tmpInt==null) lMax = 100;
	  else
	      lMax = tmpInt.intValue();   
	      return lMax; 
    }
    
}
