/*
 * Declares the cursor that PrefDataSource.getFields(String, int) returns: a check for remaining
 * rows, the column count, and copying a row or one field into objects the caller supplies.
 */
package com.ibm.wcp.runtime.feedback.lm.db;

import com.ibm.wcp.runtime.feedback.lm.share.PrefField;
import com.ibm.wcp.runtime.feedback.lm.share.PrefRow;

public interface PrefGetFieldsIterator
{
	boolean hasMoreRows();

	int getNumCols();

	boolean getRow(PrefRow row);

	boolean getField(int lIndex, PrefField field);
}
