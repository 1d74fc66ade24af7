/*
 * Sends screen views and channel playback events to Google Analytics through one lazily created
 * instance. The tracker and analytics objects are static and stay null if setup fails. The two
 * methods that send check tracker and the enabled flag first, so they then do nothing. Screen
 * close, play stop, generic actions and transaction logging are accepted but ignored.
 */
package com.lormeno.twintv.data2.handlers;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ContentCatalog;
import com.lormeno.twintv.data.entities.Item;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data2.api.ActionLogger;
import com.lormeno.twintv.data2.content.Trigger;

public class GoogleLoggingHandler implements ActionLogger {

  private static GoogleLoggingHandler instance = null;
  private static Tracker tracker  = null;
  private static GoogleAnalytics analytics  = null;
  private boolean loggingEnabled = true;

  private GoogleLoggingHandler() {
    try {
      String trackingCode = Settings2.getConfig("LoggingInterface.tracking_id", "UA-00000000-1");

      analytics = GoogleAnalytics.getInstance(AndroidUtility.getAppContext());
      analytics.getLogger().setLogLevel(0);
      // Stored hits are dispatched every 120 seconds.
      analytics.setLocalDispatchPeriod(120);

      tracker = analytics.newTracker(trackingCode);
      tracker.enableExceptionReporting(true);
    }
    catch (Throwable ex) {
      // Throwable is caught so a setup failure leaves the handler usable but silent.
      ex.printStackTrace();
    }
  }

  public static synchronized GoogleLoggingHandler getInstance() {
    if (instance == null) {
      instance = new GoogleLoggingHandler();
    }
    return instance;
  }

  @Override
  public void setTransactionLoggingEnabled(boolean enabled) { }

  @Override
  public void logScreenOpen(Trigger trigger, ContentCatalog cat, Item item, Item extra) {
    if(tracker!=null && this.loggingEnabled) {
      tracker.setLanguage(SessionData.getInstance().getProfile().getLanguage());
      // cat must not be null; its name becomes the screen name, and the profile language is set
      // first so it goes with the hit.
      tracker.setScreenName(cat.getName());
      tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
  }

  @Override
  public void logScreenClose(Trigger trigger, ContentCatalog cat) { }

  @Override
  public void logPlayStart(Trigger trigger, Item item, int realtimeDelay) {
    if(tracker!=null && this.loggingEnabled) {
      // Only Channel items are sent, with the item name as the label and realtimeDelay as the
      // event value.
      if(item instanceof Channel)   {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Playback")
                .setAction("Watch")
                .setLabel(item.getName())
                .setValue(realtimeDelay).build());
      }
    }
  }

  @Override
  public void logPlayStop(Trigger trigger, Item item) { }

  @Override
  public void logAction(Trigger trigger, String actionName, String[] parameters) { }

  @Override
  public void setLoggingEnabled(boolean enable) {
    this.loggingEnabled = enable;
    if (analytics != null) {
      // Besides the local flag, opting out stops Google Analytics itself from sending; e.g.
      // setLoggingEnabled(false) sets opt-out to true.
      analytics.setAppOptOut(!enable);
    }
  }
}
