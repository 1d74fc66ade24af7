/*
 * Decides off the UI thread whether voice search is available and, if it is, then creates the
 * activity's VoiceSearchDialog, restoring its saved state when a bundle was given.
 */
package com.lormeno.twintv.application;

import android.os.Bundle;

import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.api.Feature;
import com.lormeno.twintv.data2.api.PlaybackManager;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.dialogs.VoiceSearchDialog;

final class SearchPopupRestoreTask
  extends BackgroundTask
{
  final TwinTVBaseActivity activity;
  final Bundle savedState;
  
  SearchPopupRestoreTask(TwinTVBaseActivity paramTwinTVBaseActivity, Bundle paramBundle)
  {
    this.activity = paramTwinTVBaseActivity;
    this.savedState = paramBundle;
  }
  
  @Override
  protected final void onPostExecute(Object paramObject)
  {
    Boolean localBoolean = (Boolean)paramObject;
    // No dialog is created when the activity is already finishing or search is unavailable, so
    // speechDialog keeps its previous value.
    if ((!this.activity.isFinishing()) && (localBoolean.booleanValue()))
    {
      this.activity.speechDialog = new VoiceSearchDialog(this.activity);
      if (this.savedState != null) {
        // State is restored only after the dialog is constructed, from the bundle passed to the
        // task's constructor.
        this.activity.speechDialog.onRestoreInstanceState(this.savedState);
      }
    }
  }
  
  @Override
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    Boolean localBoolean;
    if ((HandlerRegistry.getInstance().getLicensingInterfaces() != null) && (HandlerRegistry.getInstance().getLicensingInterfaces().length > 0) && (HandlerRegistry.getInstance().getLicensingInterfaces()[0] != null))
    {
      PlaybackManager localPlaybackManager = HandlerRegistry.getInstance().getLicensingInterfaces()[0];
      Feature[] arrayOfFeature = HandlerRegistry.getInstance().getSpeechSearchInterfaces();
      new StringBuilder("TwinTVBaseActivity.createSearchPopup: ").append(localPlaybackManager.isEntitled(FeatureName.fSearch));
      // Availability needs a licensing interface at index 0, at least one speech search interface
      // and an ok entitlement for fSearch; without a licensing interface the result is false.
      localBoolean = Boolean.valueOf((arrayOfFeature.length > 0) && (localPlaybackManager.isEntitled(FeatureName.fSearch) == EntitlementResult.ok));
    }
    else
    {
      localBoolean = Boolean.valueOf(false);
    }
    return localBoolean;
  }
}
