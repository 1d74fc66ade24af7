/*
 * Bitmap helpers. mergeHorizontally stitches several bitmaps into a single row. cacheImage
 * downloads an image over HTTP and stores it as a PNG in an images folder on external storage,
 * returning the local path or null.
 */
package com.lormeno.twintv.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Log;

import com.lormeno.twintv.ui.views.components.StyledPaint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ImageUtils {

  /**
   * Draws the given bitmaps side by side, left to right, skipping null entries.
   */
  public static Bitmap mergeHorizontally(final Bitmap[] bitmaps) {
    final Bitmap result;
    int resultWidth = 0;
    int resultHeight = 0;

    // The first pass sizes the result: widths add up and the height is that of the tallest bitmap,
    // so 40x20, null and 60x30 give 100x30.
    for (int i = 0; i < bitmaps.length; i++) {
      if (bitmaps[i] != null) {
        resultWidth += bitmaps[i].getWidth();
        if (bitmaps[i].getHeight() > resultHeight) {
          resultHeight = bitmaps[i].getHeight();
        }
      }
    }

    result = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
    final Canvas canvas = new Canvas(result);
    int offsetHorizontal = 0;

    final StyledPaint defaultPaint = new StyledPaint();

    for (int i = 0; i < bitmaps.length; i++) {
      if (bitmaps[i] != null) {
        // Each bitmap is drawn top-aligned at y 0, so shorter ones leave the area below them
        // transparent in the new ARGB_8888 bitmap.
        canvas.drawBitmap(bitmaps[i], offsetHorizontal, 0, defaultPaint);
        offsetHorizontal += bitmaps[i].getWidth();
      }
    }

    return result;
  }

  public static String cacheImage(final String iconPath) {

    String localImagePath = Environment.getExternalStorageDirectory() + "/images";

    File imageDirectory = new File(localImagePath);
    imageDirectory.mkdir();

    // The substring keeps the leading slash, so a path ending in /a/logo.png becomes the images
    // folder plus /logo.png. iconPath must contain a slash, since this line runs outside the try.
    localImagePath +=
        iconPath.substring(iconPath.lastIndexOf("/"), iconPath.length());
    final File image = new File(localImagePath);

    Bitmap bmp = null;

    try {

      final URL url = new URL(iconPath);
      final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setDoInput(true);
      conn.connect();
      // Any status other than 200 returns null without writing a file.
      if (conn.getResponseCode() == 200) {
        final InputStream is = conn.getInputStream();
        bmp = BitmapFactory.decodeStream(is);
        is.close();
        // PNG is lossless, so the quality argument 0 is ignored.
        bmp.compress(Bitmap.CompressFormat.PNG, 0, new FileOutputStream(image));
      } else {
        localImagePath = null;
      }
    } catch (final Exception e) {
      Log.e("TWINTV",
            "ImageUtilities.downloadImageFromPath: An error occurred trying to cache an image for FB / Twitter / Social Sharing" + e.toString());
      localImagePath = null;
    }

    return localImagePath;
  }

}
