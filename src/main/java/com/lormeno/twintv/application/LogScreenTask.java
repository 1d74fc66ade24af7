/*
 * Logs a screen-open event through the first logging interface on a background thread, then clears
 * the stored open trigger.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.ContentCatalog;
import com.lormeno.twintv.data2.async.BackgroundTask;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

final class LogScreenTask
  extends BackgroundTask
{
  final TwinTVBaseActivity activity;
  
  LogScreenTask(TwinTVBaseActivity paramTwinTVBaseActivity)
  {
    this.activity = paramTwinTVBaseActivity;
  }
  
  @Override
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    ContentCatalog localContentCatalog;
    // With a current screen, its section, root and resolved leaf are logged; a MenuMore activity
    // without a current screen is logged as a catalog named "MenuMore"; any other case logs
    // nothing.
    if (this.activity.getCurrentScreen() != null)
    {
      HandlerRegistry.getInstance().getLoggingInterfaces()[0].logScreenOpen(TwinTVBaseActivity.getScreenOpenTrigger(), this.activity.getCurrentScreen().getSection(), this.activity.getCurrentScreen().getRoot(), this.activity.getCurrentScreen().resolveLeaf());
    }
    else if ((this.activity instanceof MenuMore))
    {
      localContentCatalog = new ContentCatalog(null, "MenuMore", null);
      HandlerRegistry.getInstance().getLoggingInterfaces()[0].logScreenOpen(TwinTVBaseActivity.getScreenOpenTrigger(), localContentCatalog, null, null);
    }
    // The trigger is reset whether or not anything was logged, so it is not carried over to a
    // later screen open.
    TwinTVBaseActivity.setScreenOpenTrigger(null, false);
    return null;
  }
}
