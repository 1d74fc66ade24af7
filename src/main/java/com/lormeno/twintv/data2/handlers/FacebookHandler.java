/*
 * Shares an item to Facebook through the Facebook SDK's ShareDialog, exposed as a ShareManager
 * with a menu action and a process-wide instance from getInstance. share first checks that the
 * native Facebook app is installed. If it is, share shows the splash screen, builds a dialog wired
 * to the shared callback manager and starts FacebookShareTask with the item. If it is not, share
 * shows a profile-supplied notice in a PopupDialog, or a toast when the profile has none.
 */
package com.lormeno.twintv.data2.handlers;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ActionItem;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.EntityType;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.ItemAction;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.api.ShareManager;
import com.lormeno.twintv.data2.content.NoticeMessage;
import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.ui2.popups.PopupDialog;
import com.lormeno.twintv.vini.R;

public class FacebookHandler implements ShareManager {
  private CallbackManager callbackManager;
  public FacebookCallback<Sharer.Result> callback = new FacebookLoginCallback(this);
  public ShareDialog shareDialog;
  static FacebookHandler instance = null;

  public static synchronized FacebookHandler getInstance() {
    if (instance == null) {
      instance = new FacebookHandler();
    }
    return instance;
  }

  public FacebookHandler() {
    // Initializes the SDK with the application context before any dialog is built.
    FacebookSdk.sdkInitialize(AndroidUtility.getAppContext());
    callbackManager = new CallbackManagerImpl();
  }

  @Override
  public ActionItem getShareAction() {
    ActionItem facebook = new ActionItem("facebook_sharing", "Share", Application.getString(UiString.shareFacebook), null);
    facebook.setAction(new Action("Share", null, EntityType.EVENT, ItemAction.SHAREFACEBOOK, false));
    return facebook;
  }

  /**
   * The share dialog's results arrive through this manager, so the hosting activity must forward
   * its activity results here for callback to fire.
   */
  public CallbackManager getCallbackManager() {
    return callbackManager;
  }

  public String getTitle() {
    return "Facebook";
  }

  @Override
  public void share(Item item) {
    boolean installed;
    try {
      // Looking up the package's info throws NameNotFoundException when the package is absent,
      // which is how installation is detected.
      AndroidUtility.getCurrentActivity().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
      installed = true;
    } catch (PackageManager.NameNotFoundException e) {
      installed = false;
    }
    if (installed) {
      ((TwinTVBaseActivity) AndroidUtility.getCurrentActivity()).showSplash();

      // A fresh dialog is built for each share, tied to the current activity, which must be a
      // TwinTVBaseActivity for the cast above.
      shareDialog = new ShareDialog(AndroidUtility.getCurrentActivity());
      shareDialog.registerCallback(callbackManager, callback);

      // Share task parameters; only the first one is filled here
      String[] params = new String[8];
      // getId must not return null here, or toString throws.
      params[0] = item.getId().toString();
      new FacebookShareTask(this, item, params).execute(new Item[] { item });
    } else {
      // The notice text comes from the session profile; a null message falls back to the toast
      // below.
      SystemMessage msg = SessionData.getInstance().getProfile().getSystemMessage(NoticeMessage.NM_facebookNotInstalled);
      if (msg != null) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AndroidUtility.getCurrentActivity());
        builder.setMessage(msg.getBody());
        builder.setCancelable(true);
        builder.setPositiveButton(Application.getString(UiString.genOk), new DismissListener(FacebookHandler.this));
        if (msg.getDefaultHelpButton() != null) {
          // The help button's code becomes the neutral label with no listener; the same help item
          // is given to the popup, and show is told whether it exists.
          builder.setNeutralButton(msg.getDefaultHelpButton().getCode(), null);
        }

        builder.setTitle(msg.getTitle());
        builder.setIcon(R.drawable.icon);

        PopupDialog popup = new PopupDialog(builder.create());
        popup.setHelpItem(msg.getDefaultHelpButton());
        popup.setDefaultIcon();
        popup.show(true, msg.getDefaultHelpButton() != null);
      } else {
        Toast.makeText(AndroidUtility.getCurrentActivity(), "You need to have the native Facebook app installed", Toast.LENGTH_LONG).show();
      }
    }
  }
}
