/*
 * Sends the approved flag to the terms or diagnostics handler chosen by the screen's mode, and
 * keeps any HandlerException for the UI step. A terms error shows a message and calls no
 * handleResult. A diagnostics error shows the error body as a toast and still calls
 * handleResult(true). Without an error, handleResult gets true in diagnostics mode and otherwise
 * the approved flag. For example, terms mode with approved false gives handleResult(false).
 */
package com.lormeno.twintv.application2;

import android.widget.Toast;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.handlers.HandlerException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.async.BackgroundTask;

/**
 * When the appropriate button action is called,
 * sends approval or rejection for Terms and Conditions,
 * or Diagnostics and Analytics.
 *
 */
final class OptInApprovalTask extends BackgroundTask {

	private HandlerException error;
	final OptInScreen screen;
	/**
	 * May be null; a null flag counts as not approved in onPostExecute.
	 */
	final Boolean approved;

	OptInApprovalTask(OptInScreen screen, Boolean approved) {
		super();

		this.screen = screen;
		this.approved = approved;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		return approve();
	}
		
	@Override
	protected final void onPostExecute(Object result) {
		if (error != null && screen.mode.equals(OptInScreen.termsMode)) {
			OptInScreen.showMessage(error.getErrorResponse());
		} else if (error != null && screen.mode.equals(OptInScreen.diagnosticsMode)) {
			CharSequence text = error.getErrorResponse().getBody();
			Toast.makeText(AndroidUtility.getCurrentActivity(), text, Toast.LENGTH_SHORT).show();
			OptInScreen.handleResult(screen, screen.mode.equals(OptInScreen.diagnosticsMode));
		} else {
      OptInScreen.handleResult(screen, screen.mode.equals(OptInScreen.diagnosticsMode) || (approved != null && approved));
  }
	}

	/**
	 * Always returns null; the outcome is read from error instead. In a mode matching neither
	 * constant, no handler is called.
	 */
	private String approve() {
	  try {
		  if(screen.mode.equals(OptInScreen.termsMode)) {
			  HandlerRegistry.getInstance().getHouseholdInterfaces()[0].approveTermsAndConditions(approved);
		  } else if(screen.mode.equals(OptInScreen.diagnosticsMode)) {
			  HandlerRegistry.getInstance().getHouseholdInterfaces()[0].approveDiagnosticsAndAnalytics(approved);
		  }
	  } catch (HandlerException e) {
		  error = e;
	  }
		return null;
	}

}
