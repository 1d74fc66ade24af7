/*
 * Loads the app's three font assets once, on the first typeface request, into a static table keyed
 * by Typeface style constants. It then hands those faces to text views, paints and whole dialog
 * view trees. Each asset that fails to load is logged and replaced by a fallback, so lookups for
 * bold, normal and italic each find an entry.
 */
package com.lormeno.twintv.ui.util;

import android.app.AlertDialog;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Hashtable;

public final class TypefaceUtils {

  /**
   * This raw table is keyed by boxed style ints and holds only the BOLD, NORMAL and ITALIC entries
   * once loaded.
   */
  private static final Hashtable typefaceCache = new Hashtable();
  private static boolean typefacesLoaded = false;

  /**
   * Any style other than BOLD or ITALIC, including BOLD_ITALIC, gets the normal face.
   */
  private static Typeface getTypeface(final int style) {
    if (typefacesLoaded == false) {

      try {
        final Typeface bold = Typeface.createFromAsset(com.lormeno.twintv.data.context.AndroidUtility.getAppContext().getAssets(),
                                                       "font/bold.ttf");
        typefaceCache.put(Typeface.BOLD, bold);
      } catch (final Exception e) {
        typefaceCache.put(Typeface.BOLD, Typeface.DEFAULT_BOLD);
        Log.e("Typefaces", "Could not get typeface 'font/bold.ttf' because " + e.getMessage());
      }

      try {
        final Typeface defaultFace = Typeface.createFromAsset(com.lormeno.twintv.data.context.AndroidUtility.getAppContext().getAssets(),
                                                              "font/default.ttf");
        typefaceCache.put(Typeface.NORMAL, defaultFace);
      } catch (final Exception e) {
        typefaceCache.put(Typeface.NORMAL, Typeface.DEFAULT);
        Log.e("Typefaces", "Could not get typeface 'font/default.ttf' because " + e.getMessage());
      }

      // Italic must load after normal, because its fallback is whatever face was stored for
      // NORMAL, whether custom or default.
      try {
        final Typeface italic = Typeface.createFromAsset(com.lormeno.twintv.data.context.AndroidUtility.getAppContext().getAssets(),
                                                         "font/italic.ttf");
        typefaceCache.put(Typeface.ITALIC, italic);
      } catch (final Exception e) {
        typefaceCache.put(Typeface.ITALIC, typefaceCache.get(Typeface.NORMAL));
        Log.e("Typefaces", "Could not get typeface 'font/italic.ttf' because " + e.getMessage());
      }

      // The flag is set after all three attempts, so failed assets are not retried on later calls.
      typefacesLoaded = true;
    }

    if (style == Typeface.BOLD) {
      return (Typeface) typefaceCache.get(Typeface.BOLD);
    }
    if (style == Typeface.ITALIC) {
      return (Typeface) typefaceCache.get(Typeface.ITALIC);
    }
    return (Typeface) typefaceCache.get(Typeface.NORMAL);
  }

  public static void applyTypeface(final TextView textView) {
    final Typeface oldTypeface = textView.getTypeface();
    final int style = oldTypeface != null ? oldTypeface.getStyle() : Typeface.NORMAL;
    // Passing NORMAL as the style stops the platform from adding fake bold or slant on top of a
    // face already chosen for the old style.
    textView.setTypeface(getTypeface(style), Typeface.NORMAL);
  }

  /**
   * Sets the app typeface for the given style on the paint.
   */
  public static void setPaintTypeface(final Paint paint, final int typeFace) {
    final Typeface typeFaceToSet = getTypeface(typeFace);
    paint.setTypeface(typeFaceToSet);
  }

  /**
   * Apply default typefaces (based on current styling).
   */
  public static void applyPaintDefault(final Paint paint) {
    final Typeface oldTypeface = paint.getTypeface();
    // Unlike applyTypeface, a paint that has no typeface defaults to bold.
    final int style = oldTypeface != null ? oldTypeface.getStyle() : Typeface.BOLD;
    setPaintTypeface(paint, style);
  }

  public static void applyToDialog(AlertDialog dialog) {
    applyToViews((ViewGroup) dialog.getWindow().getDecorView().getRootView());
  }

  /**
   * TextView subclasses such as buttons are styled here. Recursion only enters views that are not
   * TextViews.
   */
  private static void applyToViews(final ViewGroup viewGroup) {
    for (int i = 0; i < viewGroup.getChildCount(); i++) {
      View child = viewGroup.getChildAt(i);
      if (child != null) {
        if (child instanceof TextView) {
          applyTypeface((TextView) child);
        } else if (child instanceof ViewGroup) {
          applyToViews((ViewGroup) child);
        }
      }
    }
  }
}
