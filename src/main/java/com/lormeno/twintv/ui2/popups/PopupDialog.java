/*
 * Wrapper around an AlertDialog used for system messages, built either from a ready dialog or from
 * a message, title and optional help item. show asks AndroidUtility whether the dialog may appear,
 * then shows it, wires the help button, flips text alignment for right-to-left layouts and applies
 * the app typeface. suppress must be called before show to take effect.
 */
package com.lormeno.twintv.ui2.popups;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;
import com.lormeno.twintv.data2.content.ProductGroup;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.util.TypefaceUtils;
import com.lormeno.twintv.vini.R;

public final class PopupDialog {
    /**
     * The wrapped dialog, used by every method and directly by package classes such as
     * ButtonEnableWatcher.
     */
    AlertDialog dialog;
    /**
     * Item opened by HelpItemClickListener; set by the second constructor, setHelpItem or direct
     * assignment.
     */
    ProductGroup helpItem;
    /**
     * Passed to AndroidUtility.trackDialog on each show.
     */
    boolean suppressed;

    public PopupDialog(AlertDialog dialog) {
        super();
        this.dialog = dialog;
    }

    /**
     * Builds a non-cancelable dialog with an OK button and, when helpItem is non-null, a neutral
     * button titled with the item's code; backOnClose makes OK also send a back press.
     */
    public PopupDialog(Context context, String message, String title, ProductGroup helpItem, boolean backOnClose) {
        super();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(Application.getString(UiString.systemMessageOK), new BackPressClickListener(this, backOnClose));
        if(helpItem != null) {
            this.helpItem = helpItem;
            builder.setNeutralButton(helpItem.getCode(), new NoopClickListener(this));
        }

        this.dialog = builder.create();
        this.dialog.setTitle(title);
        this.dialog.setIcon(R.drawable.icon);
    }

    public final AlertDialog getDialog() {
        return this.dialog;
    }

    /**
     * Shows without help-button wiring.
     */
    public final boolean show(boolean focusOnTitle) {
          return this.show(focusOnTitle, false);
    }

    public final boolean show(boolean focusOnTitle, boolean hasHelpButton) {
        boolean result;
        // When trackDialog refuses, nothing is shown and false is returned.
        if(AndroidUtility.trackDialog(this.dialog, this.suppressed)) {
            this.dialog.show();
            if(hasHelpButton) {
                // Button -3 is neutral; setting its listener after show also replaces the dialog's
                // own dismiss-on-click, so the dialog stays open while help opens.
                this.dialog.getButton(-3).setOnClickListener(new HelpItemClickListener(this));
            }

            if(focusOnTitle) {
                this.dialog.findViewById(android.R.id.content);
            }

            // Right-to-left text alignment starts from the root of the shown window.
            if(RtlUtils.isRightToLeft()) {
                this.applyRtl(((ViewGroup)this.dialog.getWindow().getDecorView().getRootView()));
            }

            TypefaceUtils.applyToDialog(this.dialog);
            result = true;
        }
        else {
            result = false;
        }

        return result;
    }

    /**
     * Walks the view tree and turns text views whose gravity has the LEFT bits to RIGHT.
     * Other gravity bits, such as vertical centring, are dropped.
     */
    private void applyRtl(ViewGroup v) {
        int i;
        for(i = 0; i < v.getChildCount(); ++i) {
            View vi = v.getChildAt(i);
            new StringBuilder("rtl:").append(vi);
            if(vi != null) {
                if((vi instanceof TextView)) {
                    TextView tv = (TextView)vi;
                    if((tv.getGravity() & Gravity.LEFT) == Gravity.LEFT) {
                        tv.setGravity(Gravity.RIGHT);
                    }
                }

                if((vi instanceof ViewGroup)) {
                    // Nested groups are walked recursively, so text views at any depth are
                    // handled.
                    this.applyRtl(((ViewGroup)vi));
                }
            }
        }
    }

    public final void setTitle(String title) {
        this.dialog.setTitle(title);
    }

    public final void setDefaultIcon() {
        this.dialog.setIcon(R.drawable.icon);
    }

    /**
     * Only affects later show calls, through trackDialog.
     */
    public final void suppress() {
        this.suppressed = true;
    }

    public final boolean isShowing() {
        return this.dialog.isShowing();
    }

    public final void dismiss() {
        this.dialog.dismiss();
    }

    public final void cancel() {
        this.dialog.cancel();
    }

    public final void setHelpItem(ProductGroup helpItem) {
        this.helpItem = helpItem;
    }
}
