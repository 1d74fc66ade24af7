/*
 * Logs in with credentials fixed at construction and reacts on the login screen. performLogin runs
 * in the background and asks the first household interface to log in, keeping any HandlerException
 * in error. onPostExecute reads that field to choose between success, a message dialog or the
 * device deregistration screen. The view passed in is made clickable again on every outcome.
 */
package com.lormeno.twintv.application;

import android.content.Intent;
import android.view.View;

import com.lormeno.twintv.application2.Login_DeregisterDevice;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.content.Program;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.data2.handlers.ErrorCode;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

/**
 * Async login task. Attempts a login to the system with the given credentials.
 */
final class LoginTask extends BackgroundTask
	{
		final Login login;
		final String username;
		final String password;
		final View view;

		LoginTask(final Login login, final String username, final String password, final View view)
			{
				this.login = login;
				this.username = username;
				this.password = password;
				this.view = view;
			}

		@Override
		protected final Object doInBackground(final Object... params)
			{
				return performLogin();
			}

		private Program performLogin()
			{
                Program program;

                try
                    {
				        program = HandlerRegistry.getInstance().getHouseholdInterfaces()[0].login(this.username, this.password);
                    }
                catch (final HandlerException exception)
                    {
                        this.error = exception;
                        return null;
                    }

                return program;
            }

		private HandlerException error;

		@Override
		protected final void onPostExecute(final Object result)
			{
				final Program program = (Program) result;

				// A null result with no exception uses the profile's message for the
				// authentication-failed code. When the profile has no such message, it falls back
				// to a built-in warning.
				if (program == null)
					{
						if (this.error == null)
							{
								SystemMessage message = SessionData.getInstance().getProfile().getSystemMessage(ErrorCode.PlatformSecurityException_AuthenticationFailed.getText(), false, null);
								if (message == null)
									{
										message = new SystemMessage(Application.getString(UiString.genWarning), Application.getString(UiString.errLoginUsernamePassw), null);
									}
								Login.showMessageDialog(message);
							}
						else if (this.error.getMessage() != null && this.error.getMessage().equals(ErrorCode.OperatorModuleException_MaxNumberOfDevicesRegistered.getText()))
							{
								// An exception whose message equals the max-devices-registered
								// error text opens Login_DeregisterDevice for a result with
								// request code 5. The login screen then receives the outcome
								// through its activity result.
								final Intent loginDeregisterDevices = new Intent(this.login.getApplicationContext(), Login_DeregisterDevice.class);
								this.login.startActivityForResult(loginDeregisterDevices, 5);
							}
						else
							{
								// Any other exception shows its own error response.
								Login.showMessageDialog(this.error.getErrorResponse());
							}
						this.view.setClickable(true);
					}
				else
					{
						this.login.finishWithSuccess();
						this.view.setClickable(true);
					}
			}

	}
