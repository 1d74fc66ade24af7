/*
 * Logs in in the background with a username through the first household interface. On the UI
 * thread it shows an error popup on failure, or finishes the pairing screen with true on success.
 * The button is made clickable again in both cases.
 */
package com.lormeno.twintv.application2;

import android.view.View;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.data2.content.Program;
import com.lormeno.twintv.data2.async.BackgroundTask;

final class LoginPairTask extends BackgroundTask { 

    /**
     * Set on the background thread when login throws, and read in onPostExecute.
     */
    private HandlerException loginError;
    final Login_Pair pair;
    final String username;
    final View button;

	LoginPairTask(Login_Pair pair, String username, View button) {
		super();
		this.pair = pair;
		this.username = username;
		this.button = button;
	}
	
	@Override
	protected final Object doInBackground(Object[] args) {
		return login();
	}
		
	@Override
	protected final void onPostExecute(Object result) {
		Program program = (Program)result;
		// A null program with no captured exception falls back to the generic username/password
		// warning.
		if (program == null) {
			  // Login failed: show the error.
			if(loginError == null)  {
				Login_Pair.showSystemMessage(new SystemMessage(Application.getString(UiString.genWarning),
						Application.getString(UiString.errLoginUsernamePassw), null));
			} else {
				Login_Pair.showSystemMessage(loginError.getErrorResponse());
			}
			button.setClickable(true);

		} else {
			// Finishes the pairing screen before the button is made clickable again.
			pair.finishWithResult(true);
			button.setClickable(true);
		}
	}
	
	  private Program login() {
		      Program result = null;
			  try {
				result = HandlerRegistry.getInstance().getHouseholdInterfaces()[0].login(username);
			} catch (HandlerException e) {
				loginError = e;
			}
			
			return result;
  }

}
