/*
 * Custom layout that draws a three-coloured bar and an optional thumb from bitmaps, with all
 * positions held on a 0 to 10000 scale. setValues supplies the catch-up range, the value, the mode
 * and the enabled flag, and makes the view visible. dispatchDraw turns the mode's numbers into
 * grey, blue and white pixel widths, picks end caps and stretches centre bitmaps between them.
 * When the bar is enabled, touches set the value from the finger's x position, and lifting the
 * finger notifies the VolumeListener. Right-to-left layouts invert the touch value and swap the
 * cap bitmaps.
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
import android.widget.RelativeLayout;

import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.vini.R;

/**
 * Horizontal seek bar drawn from bitmaps.
 */
public class HorizontalSeekBar extends RelativeLayout
{
    /**
     * Start and end of the catch-up range on the 0..10000 scale; dispatchDraw converts them to
     * pixels.
     */
    private int catchupStart;
    private int catchupEnd;
    /**
     * Position on the same scale, set by setValues or by touch. It places the thumb and, in normal
     * mode, sets the grey width.
     */
    private int value;
    private MenuType mode = MenuType.normal;   // how the bar parts are computed
    /**
     * Gates both touch handling and drawing of the thumb.
     */
    private boolean enabled;
    private VolumeListener listener = null;

    public HorizontalSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Stays hidden until setValues is first called, so no bar is drawn before it has numbers.
        setVisibility(INVISIBLE);

        // Each bitmap is decoded once here. dispatchDraw reads their sizes on every pass and would
        // throw if a decode had returned null.
        blueLeftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.progressbar_background_blue_left);
        greyLeftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.progressbar_background_grey_left);
        whiteLeftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.progressbar_background_white_left);

        blueCenterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.progressbar_background_blue_center);
        greyCenterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.progressbar_background_grey_center);
        whiteCenterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.progressbar_background_white_center);

        blueRightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.progressbar_background_blue_right);
        greyRightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.progressbar_background_grey_right);
        whiteRightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.progressbar_background_white_right);

        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bttn_slider_normal);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // When the bar is disabled, false is returned, so the touch is not consumed here.
        boolean handled = false;
        if (enabled)
        {
            float localX = event.getX();
            float localY = event.getY();

            switch (event.getAction())
            {
            case MotionEvent.ACTION_DOWN:
                // Do handle the Down event
                handled = true;

                break;
            case MotionEvent.ACTION_CANCEL:
                // the cancel event does not change the value
                break;
            case MotionEvent.ACTION_MOVE:

                handled = true;
                break;

            case MotionEvent.ACTION_UP:

                handled = true;

                break;
            default:
                handled = true;
                break;
            }

            // Every action except cancel recomputes the value from the touch position.
            if (handled)
            {
                if (RtlUtils.isRightToLeft())
                {
                    // Example: width 500 and x 125 give 10000*125/500 = 2500, or 7500
                    // right-to-left. The value is not clamped, so dragging past either edge gives
                    // a value below 0 or above 10000; the thumb is clamped when drawn.
                    value = 10000 - (int) ((10000d * event.getX() / getWidth()));
                }
                else
                {
                    value = (int) ((10000d * event.getX() / getWidth()));
                }

                new StringBuilder("HorizontalSeekBar[").append(event.getAction()).append("] new value = ").append(value).append("/").append(event.getY());

                // invalidate rather than postInvalidate, because touch events arrive on the UI
                // thread.
                this.invalidate();
            }

            // Only the lift notifies the listener, so dragging redraws without reporting each
            // step.
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                if (listener != null)
                {
                    listener.onVolumeChanged();
                }
            }
            // Any event that reaches an enabled bar is reported as consumed, cancel included.
            handled = true;
        }
        return handled;
    }

    /**
     * Paint the current state.
     */
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);

        // Cap widths and the bar height come from the blue bitmaps and are applied to the grey and
        // white caps as well.
        int height = blueLeftBitmap.getHeight();
        int blueLeftWidth = blueLeftBitmap.getWidth();
        int blueRightHeight = blueRightBitmap.getHeight();
        int blueRightWidth = blueRightBitmap.getWidth();
        int thumbWidth = thumbBitmap.getWidth();
        int thumbHeight = thumbBitmap.getHeight();
        int blueCenterHeight = blueCenterBitmap.getHeight();

        int width = getWidth();

        if (getVisibility() == VISIBLE)
        {
            int greyWidth, blueWidth, whiteWidth;

            switch (mode)
            {
            // Example: width 1000, catchupStart 2000 and catchupEnd 5000 give grey 200, blue 300
            // and white 500 pixels.
            case catchup:
                greyWidth = catchupStart * getWidth() / 10000;
                blueWidth = (catchupEnd - catchupStart) * getWidth() / 10000;
                whiteWidth = getWidth() - greyWidth - blueWidth;
                break;

            // Playback colours the range's length in grey from the start and leaves no blue.
            case playback:
                greyWidth = (catchupEnd - catchupStart) * getWidth() / 10000;
                blueWidth = 0;
                whiteWidth = getWidth() - greyWidth;
                break;

            // Normal mode fills grey up to value; value 2500 on width 400 gives grey 100 and white
            // 300.
            default:
                greyWidth = value * getWidth() / 10000;
                blueWidth = 0;
                whiteWidth = getWidth() - greyWidth + 0;
                break;
            }

            // The left cap is grey when greyWidth reaches the cap width, blue when grey plus blue
            // does, and white otherwise. Right-to-left uses the right-side bitmaps here.
            Bitmap leftBitmap = RtlUtils.isRightToLeft() ? greyRightBitmap : greyLeftBitmap;
            if (greyWidth < blueLeftWidth)
            {
                leftBitmap = RtlUtils.isRightToLeft() ? blueRightBitmap : blueLeftBitmap;
            }
            if (greyWidth + blueWidth < blueLeftWidth)
            {
                leftBitmap = RtlUtils.isRightToLeft() ? whiteRightBitmap : whiteLeftBitmap;
            }

            // The cap's width is deducted from whichever segment it covers, so the centre pieces
            // start after the cap. For example, cap 10, grey 5 and blue 30 give no grey centre and
            // a blue centre of 20.
            int greyCenterWidth;
            if (greyWidth > blueLeftWidth)
            {
                greyCenterWidth = greyWidth - blueLeftWidth;
            }
            else if (greyWidth + blueWidth > blueLeftWidth)
            {
                greyCenterWidth = 0;
                blueWidth -= blueLeftWidth;
            }
            else
            {
                greyCenterWidth = 0;
                blueWidth = 0;
                whiteWidth -= blueLeftWidth;
            }

            // Draw the left part
            bounds.set(0, getHeight() / 2 - height / 2, getWidth(), getHeight() / 2 + height / 2);
            // Each bounds.set gives a band of the bitmap height centred vertically.
            // setMirroredRect then receives the horizontal span, here 0 to the cap width.
            RtlUtils.setMirroredRect(bounds, 0, blueLeftWidth);
            canvas.drawBitmap(leftBitmap, null, bounds, paint);

            // The right cap follows the same logic from the other end: white, then blue, then
            // grey.
            Bitmap rightBitmap = RtlUtils.isRightToLeft() ? whiteLeftBitmap : whiteRightBitmap;
            if (whiteWidth < blueRightWidth)
            {
                rightBitmap = RtlUtils.isRightToLeft() ? blueLeftBitmap : blueRightBitmap;
            }
            if (blueWidth + whiteWidth < blueLeftWidth)
            {
                rightBitmap = RtlUtils.isRightToLeft() ? greyLeftBitmap : greyRightBitmap;
            }

            // Deducts the right cap's width from the segment it covers, taking the last segment
            // first.
            int whiteCenterWidth;
            if (whiteWidth > blueRightWidth)
            {
                whiteCenterWidth = whiteWidth - blueRightWidth;
            }
            else if (whiteWidth + blueWidth > blueRightWidth)
            {
                whiteCenterWidth = 0;
                blueWidth -= blueRightWidth;
            }
            else
            {
                whiteCenterWidth = 0;
                blueWidth = 0;
                greyCenterWidth -= blueRightWidth;
            }

            // Draw the right part
            bounds.set(0, getHeight() / 2 - height / 2, getWidth(), getHeight() / 2 + height / 2);
            RtlUtils.setMirroredRect(bounds, getWidth() - blueRightWidth, getWidth());
            canvas.drawBitmap(rightBitmap, null, bounds, paint);

            // Draw the center parts
            if (greyCenterWidth > 0)
            {
                // Centres are laid end to end after the left cap, in the order grey, blue, white,
                // and each is drawn only when its width is positive.
                bounds.set(0, getHeight() / 2 - height / 2, getWidth(), getHeight() / 2 + height / 2);
                RtlUtils.setMirroredRect(bounds, blueLeftWidth, blueLeftWidth + greyCenterWidth);
                canvas.drawBitmap(greyCenterBitmap, null, bounds, paint);
            }
            if (blueWidth > 0)
            {
                bounds.set(0, getHeight() / 2 - height / 2, getWidth(), getHeight() / 2 + height / 2);
                RtlUtils.setMirroredRect(bounds, blueLeftWidth + greyCenterWidth, blueLeftWidth + greyCenterWidth + blueWidth);
                canvas.drawBitmap(blueCenterBitmap, null, bounds, paint);
            }
            if (whiteCenterWidth > 0)
            {
                bounds.set(0, getHeight() / 2 - height / 2, getWidth(), getHeight() / 2 + height / 2);
                RtlUtils.setMirroredRect(bounds, blueLeftWidth + greyCenterWidth + blueWidth, blueLeftWidth + greyCenterWidth + blueWidth + whiteCenterWidth);
                canvas.drawBitmap(whiteCenterBitmap, null, bounds, paint);
            }

            // If enabled, also draw the thumb.
            if (enabled)
            {
                // The thumb is centred on value and clamped inside the view. Width 400, value 2500
                // and thumb 40 give 100 - 20 = 80, and value 0 gives 0 instead of -20.
                int x = value * getWidth() / 10000;
                x = Math.min(getWidth() - thumbWidth, Math.max(0, x - (thumbWidth / 2)));
                bounds.set(0, getHeight() / 2 - thumbHeight / 2, getWidth(), getHeight() / 2 + thumbHeight / 2);
                RtlUtils.setMirroredRect(bounds, x, x + thumbWidth);
                canvas.drawBitmap(thumbBitmap, null, bounds, paint);
            }
        }
    }

    /**
     * A -1 for catchupStart, catchupEnd or value keeps the stored number, while mode and enabled
     * are always replaced. postInvalidate allows this to be called from a non-UI thread.
     */
    public final void setValues(int catchupStart, int catchupEnd, int value, boolean enabled, MenuType mode)
    {
        new StringBuilder("HorizontalSeekBar.setValues = ").append(catchupStart).append("/").append(catchupEnd).append("/").append(value).append("/").append(mode.name());

        setVisibility(VISIBLE);

        if (catchupStart != -1)
        {
            this.catchupStart = catchupStart;
        }
        if (catchupEnd != -1)
        {
            this.catchupEnd = catchupEnd;
        }
        if (value != -1)
        {
            this.value = value;
        }
        this.mode = mode;
        this.enabled = enabled;
        this.postInvalidate();
    }

    public final int getValue()
    {
        return value;
    }

    /**
     * Notified only when a touch ends, with no arguments; the new position is available through
     * getValue.
     */
    public final void setListener(VolumeListener seekListener)
    {
        this.listener = seekListener;
    }

    /**
     * Shared by each draw call, and bounds is overwritten before every drawBitmap.
     */
    Paint paint = new StyledPaint();
    Rect bounds = new Rect();

    private Bitmap blueLeftBitmap;
    private Bitmap greyLeftBitmap;
    private Bitmap whiteLeftBitmap;
    private Bitmap blueCenterBitmap;
    private Bitmap greyCenterBitmap;
    private Bitmap whiteCenterBitmap;
    private Bitmap blueRightBitmap;
    private Bitmap greyRightBitmap;
    private Bitmap whiteRightBitmap;
    private Bitmap thumbBitmap;
}
