/*
 * As a background task, checks whether the LOGIN account feature is allowed and posts a runnable
 * to the login screen's UI thread that either blocks or restores the login form.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.context.AccountFlag;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.async.BackgroundTask;

final class LoginCheckTask extends BackgroundTask {
	
	final Login login;
	
	LoginCheckTask(Login login) {
		this.login = login;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		if(!AndroidUtility.isFeatureAllowed(AccountFlag.LOGIN, true)){
			this.login.runOnUiThread(new LoginShowProgressTask(this));
		}else if(AndroidUtility.isFeatureAllowed(AccountFlag.LOGIN, true)){
			this.login.runOnUiThread(new LoginHideProgressTask(this));
		}					
		return null;
	}
}
