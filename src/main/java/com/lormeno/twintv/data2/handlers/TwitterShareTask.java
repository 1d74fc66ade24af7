/*
 * Shares text and an optional image to Twitter in two steps. doInBackground expects a String array
 * whose first entry is an image source to cache, or null, and whose second is the text.
 * onPostExecute then builds an ACTION_SEND intent with that text and any cached image and pins it
 * to an installed Twitter package. When none resolves, it shows the profile's not-installed system
 * message as a popup, or a toast if no such message exists; otherwise it launches through
 * ShareLaunchRunnable.
 */
package com.lormeno.twintv.data2.handlers;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.NoticeMessage;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.ui.util.ImageUtils;
import com.lormeno.twintv.ui2.popups.PopupDialog;
import com.lormeno.twintv.vini.R;

import java.io.File;
import java.util.List;

final class TwitterShareTask extends BackgroundTask {
	
	///private members///
	final TwitterHandler owner;
	/**
	 * Written in doInBackground and read in onPostExecute, which runs afterwards.
	 */
	String shareText;

	TwitterShareTask(TwitterHandler twitterHandler) {
		owner = twitterHandler;
	}

	//entry point for background work
	@Override
	protected Object doInBackground(Object[] params) {
		// The path of the cached image file, or null when no image source was given; null later
		// means the intent carries no stream.
		Object path = ((String[])params)[0]!=null? ImageUtils.cacheImage(((String[])params)[0]):null;
			
		//store the text
		shareText = ((String[])params)[1];
			
		//make sure we pass on the path
		return path;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	protected void onPostExecute(Object result) {

		String path = (String)result;

		final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

		shareIntent.setType("image/*");

		shareIntent.putExtra(Intent.EXTRA_TEXT, this.shareText);
		if (path != null) {
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		}

		// Find twitter app
		List<ResolveInfo> resInfo = AndroidUtility.getCurrentActivity().getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
		// Every matching package overwrites the previous one, so the last entry starting with
		// com.twitter.android wins.
		for (ResolveInfo ri : resInfo) {
			String packageName = ri.activityInfo.packageName;
			if (packageName != null && packageName.startsWith("com.twitter.android")) {
				shareIntent.setPackage(packageName);
			}
		}

		// No package was pinned, meaning no Twitter activity resolved the intent.
		if (shareIntent.getPackage() == null) {

			//choose the popup or the toast depending on availability of the system message
			SystemMessage systemMessage = SessionData.getInstance().getProfile().getSystemMessage(NoticeMessage.NM_twitterNotInstalled);


			if (systemMessage != null) {
					AlertDialog.Builder dlg = new AlertDialog.Builder(AndroidUtility.getCurrentActivity());
					dlg.setMessage(systemMessage.getBody());
					dlg.setCancelable(true);
					dlg.setPositiveButton(Application.getString(UiString.genOk), new ShareDialogDismissListener(this));
					if(systemMessage.getDefaultHelpButton()!=null) {
						// This button has no click listener of its own; the help item is handed to
						// PopupDialog below, and show is told whether a help button exists.
						dlg.setNeutralButton(systemMessage.getDefaultHelpButton().getCode(), null);
					}
					dlg.setTitle(systemMessage.getTitle());
					dlg.setIcon(R.drawable.icon);

					PopupDialog popupDlg = new PopupDialog(dlg.create());
					popupDlg.setHelpItem(systemMessage.getDefaultHelpButton());
					popupDlg.setDefaultIcon();
					popupDlg.show(true, systemMessage.getDefaultHelpButton()!=null);
			} else {
				// Fallback with a fixed text when the profile provides no system message for this
				// notice.
				Toast.makeText(AndroidUtility.getCurrentActivity(), "You need to have the native Twitter app installed", Toast.LENGTH_LONG).show();
			}
		} else {

			//start the share activity on the UI thread
			ShareLaunchRunnable doShare = new ShareLaunchRunnable(this, shareIntent);
			AndroidUtility.getCurrentActivity().runOnUiThread(doShare);
		}
	}

}
