/*
 * Builds the search popup's adapter in the task's background step through createAdapter(null).
 * When the task finishes, it sets that adapter on the popup's result list. A callback passed as
 * the first parameter is kept until then, and its onDismiss runs after the adapter is set.
 */
package com.lormeno.twintv.ui2.popups;

import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.ui.adapter.EntityAdapter;
import com.lormeno.twintv.ui2.callbacks.Callback;

final class SearchLoadTask extends BackgroundTask {
  final CatalogSearchPopup popup;
  private Callback selectedChannel;

  SearchLoadTask(CatalogSearchPopup paramVODSectionSearchMenuPopup) {
    super();
    popup = paramVODSectionSearchMenuPopup;

  }

  @Override
  protected Object doInBackground(Object[] params) {
    Callback[] params2 =(Callback[]) params;
    if (params2.length > 0) {
      // Only the first callback is kept. With no parameters nothing is kept, and no onDismiss is
      // called.
      selectedChannel = params2[0];
    }
    return popup.createAdapter(null);
  }

  @Override
  protected void onPostExecute(Object result) {
    EntityAdapter res = (EntityAdapter)result;
    popup.resultList.setAdapter(res);
    if (selectedChannel != null) {
      selectedChannel.onDismiss();
    }
    // The callback is cleared so the task stops holding it after the single call.
    selectedChannel = null;
  }
}
