/*
 * Static display helpers that read a shared DisplayMetrics set through setMetrics, so that setter
 * must run before any density, screen size or dp conversion call. The density getters map the
 * metrics' scale factor onto six buckets held in two parallel arrays. Tablet, orientation and
 * minutes-to-pixels lookups read the current activity's resources instead. The remaining helpers
 * walk view trees to invalidate them, measure drawn text and read a view's background colour.
 */
package com.lormeno.twintv.ui.util;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormeno.twintv.vini.R;

import java.lang.reflect.Field;

public final class DisplayUtils {

  /**
   * Every metrics-based method here reads this field, and it stays null until setMetrics is
   * called.
   */
  private static DisplayMetrics metrics;
  private static Configuration configuration;

  public static void setMetrics(DisplayMetrics metrics) {
    DisplayUtils.metrics = metrics;
  }

  public static void setConfiguration(Configuration configuration) {
    DisplayUtils.configuration = configuration;
  }

  /**
   * The same index gives a bucket name here and its scale factor in densityScales, so both arrays
   * must keep the same order and length.
   */
  static String[] densityBuckets = new String[] {"120dpi", "160dpi", "240dpi", "320dpi", "480dpi", "640dpi"};

  public static float[] densityScales = new float[] {0.75f, 1.0f, 1.5f, 2.0f, 3.0f, 4.0f};

  /**
   * Picks an index into densityBuckets from the range metrics.density falls in. For example, 2.625
   * falls in [2, 3) and gives 3 ("320dpi"), while 0.75 gives 0.
   */
  private static int getDensityBucketIndex() {
    // ldpi    120dpi 0.75
    // mdpi    160dpi 1.0
    // hdpi    240dpi 1.5
    // xhdpi   320dpi 2.0
    // xxhdpi  480dpi 3.0
    // xxxhdpi 640dpi 4.0

    int index = 1;
    // A density of exactly 1.0 matches no branch and keeps the default index 1.
    if (metrics.density < 1.0f) {
      index = 0;
    } else if (metrics.density > 1.0f && metrics.density < 2.0f) {
      index = 2;
    } else if (metrics.density >= 2.0f && metrics.density < 3.0f) {
      index = 3;
    } else if (metrics.density >= 3.0f && metrics.density < 4.0f) {
      index = 4;
    } else if (metrics.density >= 4.0f) {
      index = 5;
    }

    return index;
  }

  public static int getDensityDpi() {
    return metrics.densityDpi;
  }

  public static String getDensityBucket() {
    return densityBuckets[getDensityBucketIndex()];
  }

  /**
   * Uses the same ranges as getDensityBucketIndex but returns the bucket's dpi, so 1.5 gives 240.
   * Unlike getDensityDpi, it rounds to a bucket instead of returning the device's reported value.
   */
  public static int getDpi() {
    int dpCamel = 160;
    if (metrics.density < 1.0f) {
      dpCamel = 120;
    } else if (metrics.density > 1.0f && metrics.density < 2.0f) {
      dpCamel = 240;
    } else if (metrics.density >= 2.0f && metrics.density < 3.0f) {
      dpCamel = 320;
    } else if (metrics.density >= 3.0f && metrics.density < 4.0f) {
      dpCamel = 480;
    } else if (metrics.density >= 4.0f) {
      dpCamel = 640;
    }

    return Math.min(640, dpCamel);
  }

  public static String getClampedDensityBucket() {
    return densityBuckets[Math.min(5, getDensityBucketIndex())];
  }

  public static int getMinutesPx() {
    // Reads the dimension as a whole pixel size from the current activity's resources, so it
    // depends on an activity being current rather than on setMetrics.
    final int minPx = com.lormeno.twintv.data.context.AndroidUtility.getCurrentActivity().getResources().getDimensionPixelSize(
        R.dimen.minutes2px);
    return minPx;
  }

  public static boolean isTablet() {
    return com.lormeno.twintv.data.context.AndroidUtility.getCurrentActivity().getResources().getBoolean(R.bool.is_tablet);
  }

  public static boolean isLandscape() {
    return com.lormeno.twintv.data.context.AndroidUtility.getCurrentActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
  }

  public static int dpToPx(final int i) {
    // Adding 0.5 before the cast rounds to nearest for non-negative input: 3dp at density 1.5
    // gives 4.5 + 0.5 = 5. Negative values are truncated toward zero instead.
    return (int) (i * metrics.density + 0.5);
  }

  public static int getScreenHeight() {
    return  metrics.heightPixels;
  }

  public static int getScreenWidth() {
    return  metrics.widthPixels;
  }

  /**
   * Invalidates every descendant, depth first, but not root itself.
   */
  public static void invalidateTree(final ViewGroup root) {

    for (int i = 0; i < root.getChildCount(); i++) {
      final View childView = root.getChildAt(i);
      if (childView != null) {
        childView.invalidate();
        if (childView instanceof ViewGroup) {
          invalidateTree((ViewGroup) childView);
        }
      }
    }

  }

  /**
   * Matching uses isInstance, so subclasses count. Groups that don't match are still descended
   * into, so matches nested at any depth are reached.
   */
  public static void invalidateTreeOfType(final ViewGroup root, final Class<?> clazzToInvalidate) {

    for (int i = 0; i < root.getChildCount(); i++) {
      final View childView = root.getChildAt(i);
      if (childView != null) {
        if (clazzToInvalidate.isInstance(childView)) {
          childView.invalidate();
        }
        if (childView instanceof ViewGroup) {
          invalidateTreeOfType((ViewGroup) childView, clazzToInvalidate);
        }
      }
    }
  }

  public static DisplayMetrics getMetrics() {
    return metrics;
  }

  public static int measureTextWidth(final TextView textView) {
    final Rect bounds = new Rect();
    // getTextBounds gives the tight bounds of the drawn glyphs, so the width can differ from the
    // advance width that text layout uses.
    textView.getPaint().getTextBounds(textView.getText().toString(),
                                      0,
                                      textView.getText().length(),
                                      bounds);
    final int width = bounds.width();
    return width;
  }

  /**
   * Retrieve the colour of a view's background, which is expected to be a
   * ColorDrawable. Returns null if the view has no background or the colour
   * can't be read.
   */
  public static Integer getBackgroundColor(final View viewToToughOverlayOn) {

    Integer color = null;

    if (viewToToughOverlayOn.getBackground() != null) {
      // When the background is a state list, getCurrent picks the drawable for its current state;
      // that drawable is then cast to ColorDrawable.
      final ColorDrawable drawable = (ColorDrawable) viewToToughOverlayOn.getBackground()
          .getCurrent();

      if (Build.VERSION.SDK_INT >= 11) {
        color = drawable.getColor();
      } else {
        // Before API 11 ColorDrawable has no getColor(); read the colour from its private state.
        try {
          final Field stateField = drawable.getClass().getDeclaredField("mState");
          stateField.setAccessible(true);
          final Object state = stateField.get(drawable);
          final Field useColorField = state.getClass().getDeclaredField("mUseColor");
          useColorField.setAccessible(true);
          color = useColorField.getInt(state);
        } catch (final Exception e) {
          // colour unavailable, fall through to null
        }
      }
    }

    return color;
  }
}
