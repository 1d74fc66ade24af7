/*
 * Logs in with a username and password in the background and reports the outcome on the Login
 * screen. performLogin keeps any HandlerException in the error field, and onPostExecute reads that
 * field to choose between finishing the screen and showing a message.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.content.Program;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

final class AccountLoginTask extends BackgroundTask
	{
		final Login login;

		AccountLoginTask(final Login login)
			{
				this.login = login;
			}

		@Override
		protected final Object doInBackground(final Object... params)
			{
				return performLogin((String[]) params);
			}

		private HandlerException error;

		/**
		 * The execute arguments must form a String array, with params[0] as the username and
		 * params[1] as the password. Only the first household interface is asked to log in.
		 */
		private Program performLogin(final String... params)
			{
				Program program;

				try
					{
						program = HandlerRegistry.getInstance().getHouseholdInterfaces()[0].login(params[0], params[1]);
					}
                catch (final HandlerException exception)
                    {
                        this.error = exception;
                        return null;
					}

				return program;
			}

		@Override
		protected final void onPostExecute(final Object result)
			{
				final Program program = (Program) result;

				// When the screen has a guest button, it is made clickable again whatever the
				// outcome.
				if (this.login.guestButton != null)
					{
						this.login.guestButton.setClickable(true);
					}

				// A null result with no stored exception gets a generic warning. A null result
				// with a stored exception shows that exception's error response.
				if (program == null)
					{
						if (this.error == null)
							Login.showMessageDialog(new SystemMessage(Application.getString(UiString.genWarning), Application.getString(UiString.errLoginUsernamePassw), null));
						else
							Login.showMessageDialog(this.error.getErrorResponse());
					}
				else
					{
						this.login.finishWithSuccess();
					}
			}

	}
