/*
 * Shows recording conflicts as a sectioned list: each Catalog in the given list becomes a header,
 * whose text is a UI string template resolved through getVariableValue, followed by a
 * RecordingConflictAdapter over its filtered children. The list is rebuilt in every onStart, which
 * also registers for content-changed notifications that onStop removes again. Styling loads this
 * popup's stylesheet and afterwards reloads the style that was current before. With
 * dismissOnConflictChange set, a change to the recording conflicts closes the popup.
 */
package com.lormeno.twintv.ui2.popups;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.data2.content.RemoteDevice;
import com.lormeno.twintv.data2.notification.ContentChangedNotification;
import com.lormeno.twintv.data2.notification.Notification;
import com.lormeno.twintv.data2.notification.NotificationListener;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.data2.notification.NotificationType;
import com.lormeno.twintv.data2.api.RecordingManager;
import com.lormeno.twintv.data2.async.VariableParser;
import com.lormeno.twintv.data2.async.VariableResolver;
import com.lormeno.twintv.ui.adapter.EpgHeaderItem;
import com.lormeno.twintv.ui.adapter.EpgSectionAdapter;
import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui2.adapters.RecordingConflictAdapter;
import com.lormeno.twintv.vini.R;

import java.util.List;

public final class RecordingConflictDialog extends PopupDialog2 implements View.OnClickListener, NotificationListener, VariableResolver {
   TextView titleView;
   TextView subtitleView;
   RelativeLayout bodyLayout;
   ListView conflictList;
   List recordings;
   Catalog conflictRecording;
   Context context;
   /**
    * Decides whether a change to the conflicts closes the popup.
    */
   boolean dismissOnConflictChange = false;

   public RecordingConflictDialog(final Context context, final List recordings, final boolean dismissOnConflictChange) {
      // Tablets get a floating dialog theme, other devices a full-screen theme.
      super(context, DisplayUtils.isTablet() ? android.R.style.Theme_Dialog : android.R.style.Theme);
      this.context = context;

      setPopupName("RecordingConflict");

      // Must come before setContentView, because Android rejects window features requested after
      // content is added.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

      setContentView(R.layout.d_recordingconflict);

      this.recordings = recordings;
      this.dismissOnConflictChange = dismissOnConflictChange;

      titleView = (ZWTextView)findViewById(R.id.d_popover_title);
      titleView.setText(Application.getString(UiString.recConflictTitle));

      subtitleView = (ZWTextView)findViewById(R.id.d_recordingconflict_subtitle);
      subtitleView.setText(Application.getString(UiString.recConflictDelete));

      bodyLayout = (RelativeLayout)findViewById(R.id.d_recordingconflict_body);

      conflictList = (ListView)findViewById(R.id.d_popover_list);
      conflictList.setClickable(true);

      // The base class marks an outside tap as KEYCODE_TOUCH before the dialog closes.
      setCanceledOnTouchOutside(true);

   }

   @Override
   protected final void onStart() {
      // Stores the current style as theme before the popup sheet is loaded, so it can be reloaded
      // at the end of onStart.
      setCssName("css/popups/recordingConflictPopup.css");

      super.onStart();
      IxletecStyler.loadStyleSheet(getContext(), cssName);
      applyPopoverStyles();

      final EpgSectionAdapter sectionAdapter = new EpgSectionAdapter();
      for (int i = 0; i < recordings.size(); i++) {
         final RecordingConflictAdapter adapter = new RecordingConflictAdapter(context, ((Catalog)recordings.get(i)).getFilteredChildren(), cssName, theme);

         final String title = Application.getString(UiString.recConflictSection);

         // VariableParser calls back into getVariableValue, which reads this field, so it must
         // point at the current catalog while that header title is resolved.
         this.conflictRecording = (Catalog)recordings.get(i);
         final String variableTitle = VariableParser.resolveVariables(title, this);

         sectionAdapter.add(new EpgHeaderItem(getContext(), variableTitle, cssName, theme));
         sectionAdapter.add(adapter);
      }
      // Cleared so later variable lookups don't see the last catalog.
      this.conflictRecording = null;

      // An empty string entry follows the last section.
      sectionAdapter.add("");

      conflictList.setAdapter(sectionAdapter);

      // Reloads the style that was current before this popup's sheet.
      if (null != theme) {
         IxletecStyler.loadStyleSheet(getContext(), theme);
      }

      // Added on each start and removed in onStop, so notifications arrive only between the two.
      NotificationManager2.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
   }

   @Override
   protected final void onStop() {
      super.onStop();
      NotificationManager2.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
   }

   @Override
   public final void onClick(final View v) {
      switch (v.getId()) {
         default:
            break;
      }
   }

   @Override
   public final void applyPopoverStyles() {
      // Loaded before super, so the base title and cancel styling read this popup's sheet.
      IxletecStyler.loadStyleSheet(getContext(), cssName);
      super.applyPopoverStyles();
      if (!IxletecStyler.enabled) {
         titleView.setTextAppearance(getContext(), R.style.s16_bold_white_shadow_black);
         subtitleView.setTextAppearance(getContext(), R.style.s12_bold_white_shadow_black);

      } else {
         final RelativeLayout container = new RelativeLayout(getContext());
         IxletecStyler.applyStyle(container, "view", "section", null, null);
         IxletecStyler.applyStyle(subtitleView, "label", null, "header", container);
      }
      if (null != theme) {
         IxletecStyler.loadStyleSheet(getContext(), theme);
      }
   }

   @Override
   public final String getVariableValue(final String variable) {
      String value = null;
      // Example: a catalog with 3 filtered children yields "3"; any variable name other than these
      // two returns null.
      if ("COUNT".equals(variable)) {
         value = "" + conflictRecording.getFilteredChildren().size();

      } else if ("DEVICE_TITLE".equals(variable)) {
         // Precondition: the catalog has at least one filtered child and some recording device's
         // id equals its recordingId, since the label is read unconditionally.
         RemoteDevice device = null;

         // Takes the device whose id matches the first filtered child's recordingId; if several
         // match, the last one wins.
         for (RecordingManager item : HandlerRegistry.getInstance().getRecordingDevices()) {
            final RecordingManager recordingManager = item;
            // Every recording device is cast to RemoteDevice.
            final RemoteDevice remoteDevice = (RemoteDevice)recordingManager;
            if (remoteDevice.getId().equals(((Recording)conflictRecording.getFilteredChildren().get(0)).recordingId)) {
               device = remoteDevice;
            }
         }

         value = device.getLabel();
      }
      return value;
   }

   @Override
   public final boolean onNotification(final Notification notification) {
      new StringBuilder("RecordingConflictPopup.onNotification: ").append(notification);
      switch (notification.getType()) {
         case NTF_CONTENT_CHANGED:
            final ContentChangedNotification contentChangedNotification = (ContentChangedNotification)notification;
            // Close the popup once the recording conflicts have changed

            if (dismissOnConflictChange && contentChangedNotification.getReference().toString().equals("zw:recordingconflicts")) {
               // Only this notification type is acted on, and the method always returns false.
               dismiss();
            }

         default:
            break;
      }
      return false;
   }
}
