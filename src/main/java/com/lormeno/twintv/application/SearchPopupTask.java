/*
 * Checks search entitlement in the background and chooses the action the search dialog will open,
 * then on the UI thread creates the activity's SearchDialog with that action and restores any
 * saved state. searchItem carries the chosen action from doInBackground to onPostExecute.
 */
package com.lormeno.twintv.application;

import android.os.Bundle;

import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ContentCatalog;
import com.lormeno.twintv.data.entities.ItemAction;
import com.lormeno.twintv.data.entities.RemoteKey;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.api.PlaybackManager;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.dialogs.SearchDialog;

import java.util.List;

final class SearchPopupTask
  extends BackgroundTask
{
  final TwinTVBaseActivity activity;
  final Bundle savedState;
  /**
   * Stays null unless the entitlement is ok, in which case onPostExecute also receives true.
   */
  Action searchItem = null;
  
  SearchPopupTask(TwinTVBaseActivity paramTwinTVBaseActivity, Bundle paramBundle)
  {
    this.activity = paramTwinTVBaseActivity;
    this.savedState = paramBundle;
  }
  
  @Override
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    if ((HandlerRegistry.getInstance().getLicensingInterfaces() != null) && (HandlerRegistry.getInstance().getLicensingInterfaces().length > 0) && (HandlerRegistry.getInstance().getLicensingInterfaces()[0] != null))
    {
      PlaybackManager localPlaybackManager = HandlerRegistry.getInstance().getLicensingInterfaces()[0];
      new StringBuilder("TwinTVBaseActivity.createSearchPopup: ").append(localPlaybackManager.isEntitled(FeatureName.fSearch));
      if (localPlaybackManager.isEntitled(FeatureName.fSearch) == EntitlementResult.ok)
      {
        // The current screen and its section are read without null checks, so an entitled run
        // requires both.
        new StringBuilder("TwinTVBaseActivity.createSearchPopup: ").append(this.activity.getCurrentScreen().getSection().getName()).append("(").append(this.activity.getCurrentScreen().getSection().getId()).append(")");
        List localList = this.activity.getCurrentScreen().getSection().getChannels();
        // The action is chosen in this order: a copy of the section's first channel entry, then a
        // copy of the profile's search action, then a new "Search" action on the OK key that opens
        // the profile's search screen.
        if ((localList != null) && (!localList.isEmpty()))
        {
          // The list element must be an Action for this cast to succeed.
          this.searchItem = new Action((Action)localList.get(0));
        }
        else if (SessionData.getInstance().getProfile().getSearchAction() != null)
        {
          this.searchItem = new Action(SessionData.getInstance().getProfile().getSearchAction());
        }
        else
        {
          this.searchItem = new Action("Search", RemoteKey.OK, null, ItemAction.OPENITEM, true);
          ContentCatalog localContentCatalog = SessionData.getInstance().getProfile().getSearchScreen();
          this.searchItem.setScreen(localContentCatalog);
        }
        return Boolean.valueOf(true);
      }
    }
    return Boolean.valueOf(false);
  }
  
  @Override
  protected final void onPostExecute(Object paramObject)
  {
    Boolean localBoolean = (Boolean)paramObject;
    // Nothing is created when the activity is finishing or the result is false, which leaves
    // searchDialog unchanged.
    if ((!this.activity.isFinishing()) && (localBoolean.booleanValue()))
    {
      this.activity.searchDialog = new SearchDialog(this.activity, this.searchItem);
      if (this.savedState != null) {
        this.activity.searchDialog.onRestoreInstanceState(this.savedState);
      }
    }
  }
}
