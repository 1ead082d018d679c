package com.ibm.websphere.query.callbacks;

import com.ibm.websphere.query.base.ISelectQueryCallback;

/**
 * Base of the query callbacks; a subclass builds every part in its own query language.
 */
public abstract class SelectQueryCallbackAdapter implements ISelectQueryCallback {
	protected SelectQueryCallbackAdapter() {}
}
