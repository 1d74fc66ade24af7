/*
 * Shows a placeholder text view behind a non-cancelable error popup whose single Exit button is
 * handled by FinishClickListener.
 */
package com.lormeno.twintv.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.TextView;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui2.popups.PopupDialog;

public class UnexpectedError extends Activity {

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		
		TextView tv = new ZWTextView(this);
		tv.setText("Hello!");
		
		setContentView(tv);
		
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setMessage("Unexpected error. Please retry. If problem persists, ...");
		// Not cancelable, so the back key does not dismiss the dialog and Exit is the way out.
		ad.setCancelable(false);
		ad.setPositiveButton("Exit", new FinishClickListener(this));
		// The built dialog is wrapped in PopupDialog, which gets the genError title and the
		// default icon before it is shown.
		PopupDialog pd = new PopupDialog(ad.create());
		pd.setTitle(Application.getString(UiString.genError));
		pd.setDefaultIcon();
		pd.show(true);
	}

}
