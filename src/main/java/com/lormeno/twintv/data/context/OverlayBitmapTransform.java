/*
 * Masks a loaded image with the event image overlay: the overlay is stretched to the source size
 * on a new ARGB_8888 bitmap, then the source is composited with SRC_IN.
 */
package com.lormeno.twintv.data.context;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

import com.lormeno.twintv.ui.views.components.StyledPaint;
import com.lormeno.twintv.vini.R;

final class OverlayBitmapTransform implements com.nostra13.universalimageloader.core.process.BitmapProcessor {

  @Override
  public final Bitmap process(Bitmap source) {
    int width = source.getWidth();
    int height = source.getHeight();

    Paint paint = new StyledPaint();
    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(result);

    // the overlay drawable acts as mask; the source is drawn only where the overlay is opaque
    Drawable overlay0 = AndroidUtility.getCurrentActivity().getResources().getDrawable(R.drawable.event_image_overlay);
    overlay0.setBounds(0,0,width,height);
    overlay0.draw(canvas);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(source, 0, 0, paint);
    // The source is recycled here, so callers must not draw it afterwards; only the returned
    // bitmap is valid.
    source.recycle();
    return result;
  }
}
