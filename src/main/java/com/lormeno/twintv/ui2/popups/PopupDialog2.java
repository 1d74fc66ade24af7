/*
 * Base dialog that logs each popup's opening and closing through the first logging interface, with
 * the popup name in the first slot of the parameter array. A static pendingAction holds the
 * trigger that explains the next close: back, outside touches and callers set it; dismiss logs it
 * as ClosePopup, falling back to AbstractMediaItemView's trigger or a system APPLICATION_CLOSED
 * trigger; and onDetachedFromWindow clears it. A detach without a prior dismiss logs the close
 * itself. Shown dialogs are registered with AndroidUtility and unregistered on detach.
 */
package com.lormeno.twintv.ui2.popups;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.content.Trigger;
import com.lormeno.twintv.data2.content.TriggerType;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;
import com.lormeno.twintv.vini.R;

public abstract class PopupDialog2 extends Dialog {
   // Parameters passed along with the logged popup actions
   private String[] logParams = new String[4];

   public String theme;
   public String cssName;

   /**
    * Static, so every popup shares it and only one close reason is held at a time.
    */
   public static Trigger pendingAction;

   /**
    * When true, show() forgets the button name after logging, so a later show() needs a new name.
    */
   boolean hideShowButton = false;

   private CharSequence showButtonName;
   private TriggerType source;

   /**
    * Set the popup name
    *
    * @param popupname
    */
   public final void setPopupName(final String popupname) {
      logParams[ 0 ] = popupname;
   }

   public final void setShowButtonName(final String showButtonName) {
      this.showButtonName = showButtonName;
      // Names set this way are always logged as ui triggers.
      source = TriggerType.ui;
   }

   /**
    * Sets the show button and source of the trigger
    *
    * @param source
    * @param buttonName
    */
   public final void setSourceAndName(final TriggerType source, final String buttonName) {
      this.showButtonName = buttonName;
      this.source = source;
   }

   public PopupDialog2(final Context androidContext) {
      super(androidContext);
   }

   public PopupDialog2(final Context androidContext, final int style) {
      super(androidContext, style);
   }

   @Override
   public void onBackPressed() {
      // Set before super closes the dialog, so the ClosePopup log records the back key.
      setPendingAction(new Trigger(TriggerType.key, "KEYCODE_BACK"));
      super.onBackPressed();
   }

   @Override
   public void onDetachedFromWindow() {
      // After dismiss() the action is still set, so this branch only clears it; null here means
      // the window went away without dismiss(), so the close is logged now and the action cleared.
      if (pendingAction == null) {
         handleClose(true);
      } else {
         setPendingAction(null);
      }

      super.onDetachedFromWindow();
      AndroidUtility.setCurrentDialog(null);
   }

   @Override
   public void show() {
      // Only a printed stack trace, not a throw: the popup still opens, but the OpenPopup log
      // below is skipped.
      if (showButtonName == null) {
         final IllegalStateException e = new IllegalStateException("You should use show(String showButtonName) or set the name using setShowButtonName(String showButtonName)");
         e.printStackTrace();
      }

      // The returned trigger is discarded here.
      AbstractMediaItemView.takeTrigger();

      if (showButtonName != null && HandlerRegistry.getInstance() != null
              && HandlerRegistry.getInstance().getLoggingInterfaces() != null
              && HandlerRegistry.getInstance().getLoggingInterfaces()[ 0 ] != null) {
         HandlerRegistry.getInstance().getLoggingInterfaces()[ 0 ].logAction(new Trigger(source, this.showButtonName), "OpenPopup", logParams);
      }

      if (hideShowButton) {
         this.showButtonName = null;
      }

      super.show();

      AndroidUtility.setCurrentDialog(this);
   }

   public final void showWithoutLogging() {
      super.show();
      AndroidUtility.setCurrentDialog(this);
   }

   /**
    * Shows the popup
    *
    * @param source
    */
   public final void showWithoutButton(final TriggerType source, final CharSequence name) {
      this.showButtonName = name;
      this.source = source;
      hideShowButton = true;
      show();
   }

   @Override
   public void dismiss() {
      handleClose(false);
      super.dismiss();
   }

   private void handleClose(final boolean preventPendingDeletion) {
      // Example: a dismiss with nothing pending and no trigger from AbstractMediaItemView logs
      // ClosePopup with system/APPLICATION_CLOSED.
      if (pendingAction == null) {
         final Trigger action = AbstractMediaItemView.takeTrigger();
         setPendingAction(action == null
                 ? new Trigger(TriggerType.system, "APPLICATION_CLOSED")
                 : action);
      }

      if (HandlerRegistry.getInstance() != null
              && HandlerRegistry.getInstance().getLoggingInterfaces() != null
              && HandlerRegistry.getInstance().getLoggingInterfaces()[ 0 ] != null) {
         HandlerRegistry.getInstance().getLoggingInterfaces()[ 0 ].logAction(pendingAction, "ClosePopup", logParams);
      }

      // Otherwise the action stays set until onDetachedFromWindow clears it, which keeps that
      // method from logging a second close.
      if (preventPendingDeletion) {
         setPendingAction(null);
      }
   }

   @Override
   public boolean onTouchEvent(final MotionEvent event) {
      // outside window boundaries
      if (event.getAction() == MotionEvent.ACTION_DOWN)
         if (event.getX() < 0 || event.getX() > this.getWindow().getDecorView().getWidth() || event.getY() < 0 || event.getY() > this.getWindow().getDecorView().getHeight()) {
            // Marks taps outside the decor view, so a cancel-on-outside-touch close is logged as
            // KEYCODE_TOUCH.
            setPendingAction(new Trigger(TriggerType.key, "KEYCODE_TOUCH"));
         }
      return super.onTouchEvent(event);
   }

   /**
    * Overwrite current triggerAction
    *
    * @param action
    */
   public static void setPendingAction(final Trigger action) {
      pendingAction = action;
      // A null action only clears the field; the activity's trigger is left as it was.
      if (action != null) {
         TwinTVBaseActivity.setTrigger(action);
      }
   }

   /**
    * Captures the current style as theme before a subclass loads its own sheet, so that style can
    * be reloaded afterwards.
    */
   protected final String setCssName(final String cssName) {
      theme = IxletecStyler.getCurrentStyle();
      this.cssName = cssName;
      return theme;
   }

   @Override
   protected void onStart() {
      super.onStart();
   }

   @Override
   protected void onStop() {
      super.onStop();
   }

   @Override
   protected void onCreate(final Bundle p_SavedInstanceState) {
      super.onCreate(p_SavedInstanceState);
   }

   /**
    * Dismisses the popup
    */
   public void dismissPopup() {
      this.dismiss();
   }

   // -------------------------------------- /
   // STYLING
   // -------------------------------------- /

   private ViewGroup popoverContainer;

   public void applyPopoverStyles() {
      // A fresh container on each call; it is the styled parent for the title, cancel and later
      // button styling.
      popoverContainer = new RelativeLayout(getContext());
      IxletecStyler.applyStyle(popoverContainer, "navigation-bar", "popover", null, null);

      final TextView title = (TextView)findViewById(R.id.d_popover_title);
      final TextView cancel = (TextView)findViewById(R.id.d_action_menu_cancel);
      if (!IxletecStyler.enabled) {
         if (title != null) {
            title.setTextAppearance(getContext(), R.style.popover_title);
         }
         if (cancel != null) {
            cancel.setTextAppearance(getContext(), R.style.popover_title);
         }
      } else {
         IxletecStyler.applyStyle(title, "navigation-bar", null, "title", popoverContainer);
         IxletecStyler.applyStyle(cancel, "button", null, "cancel", popoverContainer);
      }
   }

   /**
    * Call after applyPopoverStyles, otherwise the styler receives a null parent container.
    */
   protected final void applyButtonStyle(final TextView button) {
      if (!IxletecStyler.enabled) {
         button.setTextAppearance(getContext(), R.style.s12_bold_white_shadow_black);
      } else {
         IxletecStyler.applyStyle(button, "bar-button-item", null, null, popoverContainer);
      }
   }
}
