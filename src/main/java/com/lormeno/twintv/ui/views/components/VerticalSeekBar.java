/*
 * Draws a vertical volume slider and turns touches into a volume on a 0 to 10000 scale measured up
 * from the bottom edge. A touch clamps the finger position to the view, stores the volume,
 * notifies the optional listener and redraws. setVolume changes the value from code without
 * notifying. dispatchDraw stacks a bottom cap, a stretched center bar and a top cap up to the
 * filled height, then draws the thumb at the volume position.
 */
package com.lormeno.twintv.ui.views.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lormeno.twintv.vini.R;

public class VerticalSeekBar extends RelativeLayout {
  /**
   * Touch input keeps this between 0 (bottom) and 10000 (top); setVolume stores any value as
   * given.
   */
  private int volume;

  private VolumeListener listener = null;
  Paint paint = new StyledPaint();
  Rect bounds = new Rect();
  /**
   * Each instance decodes its four bitmaps once, when it is constructed.
   */
  private Bitmap centerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.volumebar_indication_center);
  private Bitmap thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bttn_slider_normal);
  private Bitmap topBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.volumebar_indication_top);
  private Bitmap bottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.volumebar_indication_bottom);

  public VerticalSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onTouchEvent(MotionEvent motionEvent) {
    boolean change = false;
    switch (motionEvent.getAction()) {
      // A cancelled gesture leaves the volume unchanged; every other action, including unlisted
      // ones, updates it.
      case MotionEvent.ACTION_CANCEL:
        break;
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_MOVE:
      case MotionEvent.ACTION_UP:
      default:
        change = true;
        break;
    }
    if (change) {
      float y = motionEvent.getY();
      float offSet = 0;
      if (y < 0.0f)
        y = 0.0f;
      if (y > getHeight())
        y = getHeight();
      // Flips the axis so 0 is at the bottom; for example, a touch at y 50 in a 200 pixel view
      // gives 150, and then volume round(10000 * 150 / 200) = 7500.
      y = getHeight() - (y + offSet);
      float verticalLength = getHeight();

      volume = Math.round(10000 * y / verticalLength);

      new StringBuilder("VerticalSeekBar[").append(motionEvent.getAction()).append("] new Volume = ").append(volume)
          .append("/").append(motionEvent.getY());
      if (listener != null) {
        listener.onVolumeChanged();
      }
      invalidate();
    }
    // Consumes every event so the rest of the gesture keeps arriving here.
    return true;
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    int bottomHeight = bottomBitmap.getHeight();
    int bottomWidth = bottomBitmap.getWidth();
    int topHeight = topBitmap.getHeight();
    int topWidth = topBitmap.getWidth();
    int thumbHeight = thumbBitmap.getHeight();
    int thumbWidth = thumbBitmap.getWidth();
    int centerHeight = getHeight() - bottomHeight - topHeight;
    int centerWidth = centerBitmap.getWidth();
    if (getVisibility() == View.VISIBLE) {
      // paint the bottom bitmap
      int h = Math.round((float) volume * getHeight() / 10000f);
      bounds.set(getWidth() / 2 - bottomWidth / 2, getHeight() - bottomHeight, getWidth() / 2 + bottomWidth / 2, getHeight());
      canvas.drawBitmap(bottomBitmap, null, bounds, paint);

      // paint the center bitmap
      int r = h - bottomHeight;
      if (r > 0) {
        bounds.set(getWidth() / 2 - centerWidth / 2, getHeight() - bottomHeight - Math.min(r, centerHeight), getWidth() / 2 + centerWidth / 2, getHeight() - bottomHeight);

        r = r - Math.min(r, centerHeight);

        canvas.drawBitmap(centerBitmap, null, bounds, paint);

        // paint the top bitmap
        if (r > 0) {
          bounds.set(getWidth() / 2 - topWidth / 2, 0, getWidth() / 2 + topWidth / 2, topHeight);
          canvas.drawBitmap(topBitmap, null, bounds, paint);
        }
      }

      // paint the scroll thumb
      int r2 = Math.round((float) volume * getHeight() / 10000f);
      r2 = getHeight() - r2;
      // Centers the thumb on the volume position, clamped to the view, so at 10000 it touches the
      // top and at 0 the bottom.
      int thumbY = Math.max(0, r2 - thumbHeight / 2);
      thumbY = Math.min(getHeight() - thumbHeight, thumbY);
      bounds.set(getWidth() / 2 - thumbWidth / 2, thumbY, getWidth() / 2 + thumbWidth / 2, thumbY + thumbHeight);
      canvas.drawBitmap(thumbBitmap, null, bounds, paint);
    }
  }

  public final void setVolume(int volume) {
    // Equal values skip the redraw; postInvalidate lets this be called from a non-UI thread.
    if (volume != this.volume) {
      this.volume = volume;
      postInvalidate();
    }
  }

  public final int getVolume() {
    return volume;
  }

  public final void setListener(VolumeListener listener) {
    this.listener = listener;
  }
}
