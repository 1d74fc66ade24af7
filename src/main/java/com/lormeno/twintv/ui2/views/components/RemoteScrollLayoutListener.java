/*
 * Builds the remote control's scrollable content once the scroll view has its first layout,
 * because the sizes depend on the view's measured width. Portrait stacks the joystick, the menu, a
 * drag line and the numeric pad. Landscape adds the joystick, then a drag line, then one row with
 * the menu and the numeric pad side by side. Afterwards the content is attached, the settle task
 * and release listener are installed, and the listener unregisters itself.
 */
package com.lormeno.twintv.ui2.views.components;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.vini.R;

final class RemoteScrollLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

  final RemoteScrollView scrollView;

  RemoteScrollLayoutListener(RemoteScrollView remoteScrollView) {
    this.scrollView = remoteScrollView;
  }

  @Override
  public final void onGlobalLayout() {
    // Child clipping is on only below Honeycomb, so on newer versions the joystick's animated
    // circles may draw outside their rows.
    boolean clipAntiAlias = (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB);

    if (!RemoteScrollView.isLandscape()) {
      LinearLayout row = RemoteScrollView.createRemainingSpaceLayout(scrollView);
      {
        scrollView.joystick = new JoystickView(scrollView.getContext());

        // The hosting context receives joystick clicks only if it implements View.OnClickListener.
        if (scrollView.getContext() instanceof View.OnClickListener) {
          scrollView.joystick.setOnClickListener((View.OnClickListener) scrollView.getContext());
        }

        FrameLayout.LayoutParams joystickParams =
            new FrameLayout.LayoutParams(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight());
        scrollView.joystick.setLayoutParams(joystickParams);

        // In both layouts, joystick touches go to RemoteScrollView.onJoystickTouch, which decides
        // whether they are consumed.
        LegacyRemoteTouchListener legacyListener = new LegacyRemoteTouchListener(this);
        scrollView.joystick.setOnTouchListener(legacyListener);

        row.addView(scrollView.joystick);
        row.setClipChildren(clipAntiAlias);
        scrollView.joystick.styleOkText();
        scrollView.contentLayout.addView(row);
        scrollView.contentLayout.setClipChildren(clipAntiAlias);
      }

      {
        // Both sizes are widthRatio times the view width times 4, and the second adds 35 dp; e.g.
        // width 1000 and ratio 0.05 give 200 and 200 plus 35 dp.
        row =
            RemoteScrollView.createCenteredLayout(scrollView, (int) (scrollView.getWidth() * scrollView.widthRatio * 4f),
                (int) (scrollView.getWidth() * scrollView.widthRatio * 4f) + DisplayUtils.dpToPx(35));
        View menuLayout =
            LayoutInflater.from(scrollView.getContext()).inflate(R.layout.remote_menu, row);
        {
          menuLayout.findViewById(R.id.remote_numeric_spacer1).setVisibility(View.VISIBLE);
          menuLayout.findViewById(R.id.remote_numeric_spacer2).setVisibility(View.VISIBLE);
        }
        scrollView.contentLayout.addView(row);
      }
      {
        View spacer =
            RemoteScrollView.createDragLine(scrollView, true, (int) (scrollView.getWidth() * scrollView.widthRatio * 4f));
        scrollView.contentLayout.addView(spacer);
      }

      {
        row =
            RemoteScrollView.createCenteredLayout(scrollView, (int) (scrollView.getWidth() * scrollView.widthRatio * 4f),
                (int) (scrollView.getWidth() * scrollView.widthRatio * 4f));
        LayoutInflater.from(scrollView.getContext()).inflate(R.layout.remote_numeric, row);
        scrollView.contentLayout.addView(row);
      }
    } else {

      LinearLayout row = RemoteScrollView.createRemainingSpaceLayout(scrollView);
      {
        scrollView.joystick = new JoystickView(scrollView.getContext());

        if (scrollView.getContext() instanceof View.OnClickListener) {
          scrollView.joystick.setOnClickListener((View.OnClickListener) scrollView.getContext());
        }

        FrameLayout.LayoutParams joystickParams =
            new FrameLayout.LayoutParams(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight());
        scrollView.joystick.setLayoutParams(joystickParams);

        RemoteTouchListener listener = new RemoteTouchListener(this);
        scrollView.joystick.setOnTouchListener(listener);

        row.addView(scrollView.joystick);
        row.setClipChildren(clipAntiAlias);
        scrollView.joystick.styleOkText();
        scrollView.contentLayout.addView(row);
        scrollView.contentLayout.setClipChildren(clipAntiAlias);
      }

      {
        // In landscape a unit is screen height times widthRatio. The row spans two 4-unit blocks
        // plus one gap. With screen height 800, ratio 0.05 and view width 1000, a block is 160,
        // the gap is 200, and the row is 520 by 160.
        row =
            new LinearLayout(scrollView.getContext());
        row.setLayoutParams(new FrameLayout.LayoutParams(
            (int) (DisplayUtils.getScreenHeight() * scrollView.widthRatio * 8f) + computeSpacing(),
            (int) (DisplayUtils.getScreenHeight() * scrollView.widthRatio * 4f)));
        row.setOrientation(LinearLayout.HORIZONTAL);

        // The drag line is six units plus one gap wide, which is 240 plus 200 with the numbers
        // above.
        View spacer =
            RemoteScrollView.createDragLine(scrollView, false,
                (int) ((DisplayUtils.getScreenHeight() * scrollView.widthRatio * 6f) + computeSpacing()));
        scrollView.contentLayout.addView(spacer);

        {
          LinearLayout part = RemoteScrollView.createCenteredLayout(scrollView,
              (int) (DisplayUtils.getScreenHeight() * scrollView.widthRatio * 4f),
              (int) (DisplayUtils.getScreenHeight() * scrollView.widthRatio * 4f));
          LayoutInflater.from(scrollView.getContext()).inflate(R.layout.remote_menu, part);
          row.addView(part);
        }

        View spacer2 = new View(scrollView.getContext());
        spacer2.setLayoutParams(new FrameLayout.LayoutParams(
            computeSpacing(),
            ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(spacer2);

        {
          LinearLayout wrapper = RemoteScrollView.createCenteredLayout(scrollView,
              (int) (DisplayUtils.getScreenHeight() * scrollView.widthRatio * 4f),
              (int) (DisplayUtils.getScreenHeight() * scrollView.widthRatio * 4f));
          LayoutInflater.from(scrollView.getContext()).inflate(R.layout.remote_numeric, wrapper);
          row.addView(wrapper);
        }

        scrollView.contentLayout.addView(row);
        // Landscape starts on the second child of the first numeric row. ScrollToEdgeRunnable
        // switches to the first child when scrolling to the bottom and back when scrolling to the
        // top.
        ViewSwitcher switcher = (ViewSwitcher) scrollView.contentLayout.findViewById(R.id.remote_numeric_row1);
        if (switcher.getDisplayedChild() != 1) {
          switcher.setDisplayedChild(1);
        }
      }
    }

    // The content is attached only after all rows exist. autoScrollRunnable is set here because
    // ScrollSettleRunnable reposts it.
    scrollView.addView(scrollView.contentLayout);
    scrollView.autoScrollRunnable = new ScrollSettleRunnable(this);
    scrollView.setOnTouchListener(new ScrollReleaseListener(this));

    // Removing itself makes the build run once; otherwise a later layout pass would add a second
    // joystick and another set of rows. The older removal method is used below Jelly Bean, where
    // the newer name is not available.
    ViewTreeObserver observer = scrollView.getViewTreeObserver();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      observer.removeOnGlobalLayoutListener(this);
    } else {
      observer.removeGlobalOnLayoutListener(this);
    }
    scrollView.applyTextStyles();
  }

  /**
   * The gap is what remains after ten units are taken from the view width, split three ways; e.g.
   * width 1000, screen height 800 and ratio 0.05 give (1000 - 400) / 3 = 200.
   */
  private int computeSpacing() {
    return (int) (((scrollView.getWidth()) - (DisplayUtils.getScreenHeight() * scrollView.widthRatio * 10f)) / 3);
  }
}
