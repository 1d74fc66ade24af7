/*
 * Keeps one process-wide right-to-left flag and offers layout helpers that swap left and right
 * according to it. setLocaleForLanguage sets the flag by testing whether a localised UI string is
 * right-to-left text, and also updates the current activity's resource configuration. Until it
 * runs, the flag is false and every helper returns its left-to-right value.
 */
package com.lormeno.twintv.ui.util;

import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.UiString;

import java.util.Locale;

public final class RtlUtils {

  private static boolean rightToLeft = false;

  public static void setLocaleForLanguage() {

    // The detailActors string is the only text tested; BidiFormatter.isRtl judges its direction.
    if(android.support.v4.text.BidiFormatter.getInstance().isRtl(Application.getString(UiString.detailActors))) {
      // The fresh Configuration carries only the locale, and updateConfiguration applies it to the
      // current activity's resources together with the base context's display metrics.
      final Configuration configuration = new Configuration();
      configuration.locale = new Locale("rl");
      com.lormeno.twintv.data.context.AndroidUtility.getCurrentActivity().
              getResources().updateConfiguration(configuration, com.lormeno.twintv.data.context.AndroidUtility.
              getCurrentActivity().getBaseContext().getResources().getDisplayMetrics());
      rightToLeft = true;
      return;
    }
    final Configuration configuration = new Configuration();
    configuration.locale = new Locale("en");
    com.lormeno.twintv.data.context.AndroidUtility.getCurrentActivity().
            getResources().updateConfiguration(configuration, com.lormeno.twintv.data.context.AndroidUtility.
            getCurrentActivity().getBaseContext().getResources().getDisplayMetrics());
    rightToLeft = false;
  }

  public static boolean isRightToLeft() {
    return rightToLeft;
  }

  public static void setMirroredMargins(final ViewGroup.MarginLayoutParams layoutParams, final int left, final int top,
                                        final int right,
                                        final int bottom) {
    // In right-to-left mode the left and right values trade places, while top and bottom stay the
    // same.
    if (rightToLeft) {
      layoutParams.setMargins(right, top, left, bottom);
    } else {
      layoutParams.setMargins(left, top, right, bottom);
    }
  }

  public static void setMirroredPadding(View view, final int left, final int top, final int right, final int bottom) {
    if (rightToLeft) {
      view.setPadding(right, top, left, bottom);
    } else {
      view.setPadding(left, top, right, bottom);
    }
  }

  /**
   * left and right are offsets measured from the rect's start edge. For a rect spanning 0..100
   * with left 10 and right 30, the result is 10..30, or 70..90 when mirrored from the right edge.
   */
  public static void setMirroredRect(Rect rect, int left, int right) {
    if (rightToLeft) {
      rect.set(rect.right - right, rect.top, rect.right - left, rect.bottom);
    } else {
      rect.set(rect.left + left, rect.top, rect.left + right, rect.bottom);
    }
  }

  public static int getStartGravity() {
    return rightToLeft ? Gravity.RIGHT : Gravity.LEFT;
  }

  public static int getEndGravity() {
    return rightToLeft ? Gravity.LEFT : Gravity.RIGHT;
  }

  public static Paint.Align getStartAlign() {
    return rightToLeft ? Paint.Align.RIGHT : Paint.Align.LEFT;
  }

  public static int getAlignParentStartRule() {
    return rightToLeft ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT;
  }

  public static int getAlignParentEndRule() {
    return rightToLeft ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT;
  }

  /**
   * getFirstIndex and getSecondIndex return 0 and 1 in some order, swapped in right-to-left mode.
   */
  public static int getFirstIndex() {
    return rightToLeft ? 1 : 0;
  }

  public static int getSecondIndex() {
    return rightToLeft ? 0 : 1;
  }

  public static int getStartSlot() {
    return rightToLeft ? 5 : 7;
  }

  public static int getEndSlot() {
    return rightToLeft ? 7 : 5;
  }

}
