/*
 * Runnable that CatalogLoadTask posts to the UI thread when a search returns nothing. It builds an
 * alert with a message and an OK button handled by DialogOkListener. It then wraps the alert in a
 * PopupDialog, sets the title and default icon, and shows it.
 */
package com.lormeno.twintv.application2;

import android.app.AlertDialog;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.ui2.popups.PopupDialog;

    final class NoSearchResultsDialog implements Runnable {
	    	  	    		
	    final CatalogLoadTask catalogTask;

	    NoSearchResultsDialog(CatalogLoadTask task) {
			catalogTask = task;
		}
	    
	  	@Override
	  	public final void run() {
	  		AlertDialog.Builder builder = new AlertDialog.Builder(AndroidUtility.getCurrentActivity());
	  		builder.setMessage(Application.getString(UiString.popupNoSearchResultsDesc));
	  		// With cancelling off, the back key does not close the popup; only the OK button does.
	  		builder.setCancelable(false);
	  		builder.setPositiveButton(Application.getString(UiString.genOk), new DialogOkListener(this));
	  		PopupDialog popup = new PopupDialog(builder.create());
			popup.setTitle(Application.getString(UiString.popupNoSearchResultsTitle));
			popup.setDefaultIcon();
			popup.show(true);
	  	}
	 
	}
