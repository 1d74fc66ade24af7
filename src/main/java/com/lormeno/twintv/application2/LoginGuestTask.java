package com.lormeno.twintv.application2;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.data2.content.Program;
import com.lormeno.twintv.data2.async.BackgroundTask;

/**
 * Performs an actual login call in the background.
 * Given the result, handles adjusting the view that will be displayed next,
 * as well as displays any warnings if necessary.
 */
final class LoginGuestTask extends BackgroundTask {

	/**
	 * Set on the background thread only when login throws. onPostExecute reads it to choose
	 * between this error and the generic warning.
	 */
	private HandlerException loginError;
	final Login_Guest guest;

	LoginGuestTask(Login_Guest guest ) {
		super();
		this.guest = guest;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		return login((String[]) params);
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		Program program = (Program)result;
  	// The button is re-enabled whether login succeeded or failed.
  	if (guest.guestLoginButton!=null) {
  		guest.guestLoginButton.setClickable(true);
  	}
		if (program == null) {
		  // Login failed: show the error.
			if (loginError == null) {
				Login_Guest.showSystemMessage(new SystemMessage(Application.getString(UiString.genWarning),
						Application.getString(UiString.errLoginUsernamePassw), null));
			} else {
				Login_Guest.showSystemMessage(loginError.getErrorResponse());
			}
		} else {
			guest.finishWithSuccess();
		}
	}
	
  /**
   * Needs params[0] and params[1] and uses only the first household interface. A HandlerException
   * gives a null result, which counts as a failed login.
   */
  private Program login(String... params) {
    Program result = null;
    try {
	    result = HandlerRegistry.getInstance().getHouseholdInterfaces()[0].login(params[0], params[1]);
    } catch (HandlerException e) {
	    loginError = e;
    }
    return result;
  }
}
