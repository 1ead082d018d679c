/*
 * Checked JCR exception that CmUtility.getRepository throws when the repository factory cannot
 * find the requested repository.
 */
package com.ibm.websphere.personalization.utils;

import javax.jcr.RepositoryException;

public class RepositoryNotFoundException
	extends RepositoryException
{
	public RepositoryNotFoundException() {
		super();
	}

	public RepositoryNotFoundException(String msg) {
		super(msg);
	}

	public RepositoryNotFoundException(String msg, Exception cause) {
		super(msg, cause);
	}

	public RepositoryNotFoundException(Exception cause) {
		super(cause);
	}
}
