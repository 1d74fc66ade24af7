/*
 * Shows the recording device's free space as a percentage text with a bar drawn under it. The bar
 * needs quotaRect, which stays null until QuotaLayoutListener copies the text's bounds after the
 * first layout; until then dispatchDraw draws no bar. While the view is attached to a window it
 * listens for NTF_QUOTA_CHANGED and posts a QuotaRefreshRunnable, which rewrites the text and
 * invalidates so the bar is redrawn from the current free space.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeno.twintv.data2.api.RecordingManager;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.notification.Notification;
import com.lormeno.twintv.data2.notification.NotificationListener;
import com.lormeno.twintv.data2.notification.NotificationManager2;
import com.lormeno.twintv.data2.notification.NotificationType;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.views.components.StyledPaint;
import com.lormeno.twintv.vini.R;

public final class QuotaHeaderView extends LinearLayout implements NotificationListener {
    private Bitmap backgroundBitmap;
    Paint barPaint = new StyledPaint();
    Rect barRect = new Rect();
    private Bitmap trackBitmap;
    TextView quotaText;
    Rect quotaRect;
    /**
     * Source of the free-space value; with the one-argument constructor, initViews falls back to
     * the first recording device.
     */
    RecordingManager quota;

    public QuotaHeaderView(Context context) {
        super(context);
        initViews();
    }

    public QuotaHeaderView(Context context, RecordingManager quota) {
        super(context);
        this.quota = quota;
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.header_freediskspace, this);
        this.quotaText = (TextView) findViewById(R.id.header_quota);
        // Placeholder shown until QuotaLayoutListener writes the real value after the first
        // layout.
        this.quotaText.setText("99%");
        this.quotaText.getViewTreeObserver().addOnGlobalLayoutListener(new QuotaLayoutListener(this));
        // Set here, before the layout listener or dispatchDraw can read it.
        if (this.quota == null) {
            this.quota = HandlerRegistry.getInstance().getRecordingDevices()[0];
        }
        ((ImageView) findViewById(R.id.header_icon)).setImageResource(R.drawable.icon_quota);
        this.backgroundBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.event_timeline_mini_quota);
        this.trackBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.background_event_timeline_mini);
    }

    @Override
    protected final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (this.quotaRect != null) {
            int freePercent = this.quota.getFreeDiskSpace();
            // The used fraction comes from the free percentage: 30 free gives 0.7, and a free
            // value above 100 makes it negative and skips the bar.
            float usedPercent = (100 - freePercent) / 100.0f;
            if (!(usedPercent < 0.0f)) {
                if (RtlUtils.isRightToLeft()) {
                    // The bar spans the text's horizontal extent and hangs below the text by the
                    // fill bitmap's height. In right-to-left layouts that extent is mirrored
                    // across the view width.
                    this.barRect.set(getWidth() - this.quotaRect.right, this.quotaRect.bottom, getWidth() - this.quotaRect.left, this.quotaRect.bottom + this.backgroundBitmap.getHeight());
                } else {
                    this.barRect.set(this.quotaRect.left, this.quotaRect.bottom, this.quotaRect.right, this.quotaRect.bottom + this.backgroundBitmap.getHeight());
                }
                // The track bitmap is stretched over the full bar first. The fill is then drawn
                // into the narrowed rect: on a 200-pixel bar, 0.7 gives 140 pixels passed to
                // setMirroredRect.
                canvas.drawBitmap(this.trackBitmap, null, this.barRect, this.barPaint);
                RtlUtils.setMirroredRect(this.barRect, 0, (int) (usedPercent * this.barRect.width()));
                canvas.drawBitmap(this.backgroundBitmap, null, this.barRect, this.barPaint);
            }
        }
    }

    @Override
    public final boolean onNotification(Notification notification) {
        if (notification.getType() == NotificationType.NTF_QUOTA_CHANGED) {
            // Posting moves the text update onto the view's UI thread, whatever thread delivered
            // the notification.
            post(new QuotaRefreshRunnable(this));
        }
        return false;
    }

    @Override
    protected final void onAttachedToWindow() {
        // This registration is paired with the removal in onDetachedFromWindow under the same
        // notification type.
        NotificationManager2.getInstance().addListener(NotificationType.NTF_QUOTA_CHANGED, this);
        super.onAttachedToWindow();
    }

    @Override
    protected final void onDetachedFromWindow() {
        NotificationManager2.getInstance().removeListener(NotificationType.NTF_QUOTA_CHANGED, this);
        super.onDetachedFromWindow();
    }

    public final void refreshTextAppearance() {
        // With IxletecStyler enabled, the text keeps whatever appearance it already has.
        if (!IxletecStyler.enabled) {
            this.quotaText.setTextAppearance(getContext(), R.style.s16_bold_white);
        }
    }
}
