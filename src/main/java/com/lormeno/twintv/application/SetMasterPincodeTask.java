/*
 * Saves a new master PIN for the household in the background and reports on the MasterPincode
 * screen. savePincode returns the PIN on success, or null after storing the HandlerException in
 * error. onPostExecute uses that result to choose between success and a toast.
 */
package com.lormeno.twintv.application;

import android.view.View;
import android.widget.Toast;

import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.api.HouseholdSetting;
import com.lormeno.twintv.data2.content.Program;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

final class SetMasterPincodeTask extends BackgroundTask
	{
		final MasterPincode pincodeView;
		final String pin;
		final View view;

		HandlerException error = null;

		SetMasterPincodeTask(final MasterPincode pincodeView, final String pin, final View view)
			{
				this.pincodeView = pincodeView;
				this.pin = pin;
				this.view = view;
			}

		@Override
		protected final Object doInBackground(final Object... params)
			{
				return savePincode();
			}

		private String savePincode()
			{
				try
					{
						// Through the first household interface, the household is fetched, the PIN
						// is written into its name field, and the household is updated with the
						// MASTERPIN setting.
						Program program = HandlerRegistry.getInstance().getHouseholdInterfaces()[0].getHousehold();
						program.setName(this.pin);
						HandlerRegistry.getInstance().getHouseholdInterfaces()[0].updateHousehold(program, HouseholdSetting.MASTERPIN);
						return this.pin;
					}
				catch (final HandlerException exception)
					{
						exception.printStackTrace();
						this.error = exception;
						return null;
					}
			}

		@Override
		protected final void onPostExecute(final Object result)
			{
				final String status = (String) result;

				// On failure, the toast shows the body of the stored exception's error response.
				// The view is made clickable again only on success.
				if (status != null)
					{
						MasterPincode.finishWithSuccess(this.pincodeView);
						this.view.setClickable(true);
					}
				else
					Toast.makeText(this.pincodeView, this.error.getErrorResponse().getBody(), Toast.LENGTH_SHORT).show();
			}

	}
