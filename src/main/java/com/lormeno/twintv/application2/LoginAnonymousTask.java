/*
 * Logs in through the first household interface off the UI thread, using params[0] and params[1].
 * Back on the UI thread it re-enables the OK button. It then either finishes the login screen or
 * shows an error message.
 */
package com.lormeno.twintv.application2;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.content.Program;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.data2.async.BackgroundTask;

final class LoginAnonymousTask extends BackgroundTask {
   
   final Login_Anonymous login;
   /**
    * Set when the household login throws, so onPostExecute can show that error's response instead
    * of the generic warning.
    */
   private HandlerException error;

   LoginAnonymousTask(Login_Anonymous login) {
      this.login = login;
   }

   protected final Object doInBackground(Object[] params) {
      return this.login((String[])params);
   }

   protected final void onPostExecute(Object result) {
      Program r = (Program)result;
      if(this.login.okButton != null) {
         this.login.okButton.setClickable(true);
      }
      
      if(r == null) {
         // A null result without an exception gets the generic login warning text.
         if(this.error == null) {
            Login_Anonymous.showLoginResponse(new SystemMessage(Application.getString(
               UiString.genWarning), Application.getString(UiString.errLoginUsernamePassw), null));
         } else {
            Login_Anonymous.showLoginResponse(this.error.getErrorResponse());
         }
      } else {
         this.login.finishWithSuccess();
      }
   }
   
   private Program login(String ...params) {
   	Program prog = null;
   	
   	try {
   		prog = HandlerRegistry.getInstance().getHouseholdInterfaces()[0].login(params[0], params[1]);
   	} catch(HandlerException e) {
   		error = e;
   		prog = null;
   	}
   	
   	return prog;
   }
   
}
