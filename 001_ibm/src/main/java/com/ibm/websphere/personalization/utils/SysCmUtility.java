package com.ibm.websphere.personalization.utils;

import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.RequestContext;

import javax.jcr.Credentials;
import javax.jcr.Repository;
import javax.jcr.SimpleCredentials;

/**
 * Repository access of the runtime itself (rules, campaigns, collections): it logs in as the
 * user set in rulesEngine.userName / rulesEngine.password when one is set, else as CmUtility
 * does.
 */
public class SysCmUtility extends CmUtility {

	private static final CmUtility INSTANCE = new SysCmUtility();

	protected SysCmUtility() {}

	public static CmUtility getInstance() {
		return INSTANCE;
	}

	protected Credentials getCredentials(Repository repository, RequestContext requestContext) {
		String userName = PersConfig.getString(PersConfig.RULES_RUNTIME_USER_KEY);
		if ((userName == null) || (userName.trim().length() == 0)) {
			return super.getCredentials(repository, requestContext);
		}
		String password = PersConfig.getString(PersConfig.RULES_RUNTIME_PASSWORD_KEY, "");
		return new SimpleCredentials(userName, password.toCharArray());
	}
}
