/*
 * A vertical ScrollView that holds the remote-control content in contentLayout and snaps between
 * its ends instead of scrolling freely. A fast fling jumps to the top or bottom. Every scroll
 * change reposts DeferredScrollRunnable, so it runs 100 ms after the last change, and each normal
 * release posts ScrollToEdgeRunnable. While joystickInUse is set, touches go to the joystick
 * instead of scrolling; onJoystickTouch sets the flag on any non-up event and clears it on up. The
 * static helpers size drag-line and spacer layouts from widthRatio, buttonSize, dragLineHeight and
 * bottomMargin, and they read this view's measured width and height.
 */
package com.lormeno.twintv.ui2.views.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.RtlUtils;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.vini.R;

public class RemoteScrollView extends ScrollView {

	
	/**
	 * Share of the view width per button: 5/32 on phones and 19/256 on tablets. Multiples of width
	 * * widthRatio size the remote parts in portrait.
	 */
	float widthRatio;

	/** A delay in milliseconds that is used in auto-scrolling. */
    int delay = 100;
    
    int buttonSize;
    
    LinearLayout contentLayout;
    
	/**
	 * Set by requestScrollReset and cleared by every scroll change.
	 */
	boolean needsScrollReset = false;
	
    private Runnable scrollEndRunnable;
    
    /**
     * Y of the last primary ACTION_DOWN in this view's coordinates; -1 means none is recorded,
     * which is the value resetTouchDownY sets.
     */
    int touchDownY = -1;
    
    int savedScrollY;
        
    /**
     * Receives touch events directly while joystickInUse is set.
     */
    JoystickView joystick;
    
	/** Height of the dragging line */
	int dragLineHeight;

	/** Bottom padding of the content in portrait, also taken away from the height of the view */
	int bottomMargin;

	/**
	 * Creates a centered layout holding the dragging line
	 */
	static View createDragLine(RemoteScrollView view, boolean fillHeight, int width) {
		new StringBuilder("CREATEDRAG: getHeight: ").append(view.getHeight()).append(" getParentHeight: ")
				.append(((View) view.getParent()).getHeight());
		RelativeLayout dragLayout = new RelativeLayout(view.getContext());
		dragLayout.setGravity(Gravity.CENTER);
		ImageView dragLine = new ImageView(view.getContext());
		// In landscape the line is eight button dimensions wide and sits in a holder 10 dp tall;
		// fillHeight and width are ignored.
		if(DisplayUtils.isLandscape()) {
			dragLine.setLayoutParams(new FrameLayout.LayoutParams(view.buttonSize * 8, view.dragLineHeight));
			dragLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(10)));
		} else {
			// In portrait the line is four button widths wide. For example, a phone width of 320
			// gives 50 per button and a 200 px line. With fillHeight and a height of 700, the
			// holder is 700 - 400 - bottomMargin - 35 dp tall.
			dragLine.setLayoutParams(new FrameLayout.LayoutParams((int) (view.getWidth() * view.widthRatio * 4.0F), view.dragLineHeight));
			if(fillHeight) {
				dragLayout.setLayoutParams(new RelativeLayout.LayoutParams(width,
						view.getHeight() - (int) (view.getWidth() * view.widthRatio * 8.0F) - view.bottomMargin
						- DisplayUtils.dpToPx(35)));
			} else {
				dragLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, DisplayUtils.dpToPx(10)));
			}
		}
		dragLine.setBackgroundResource(R.drawable.dragline);
		dragLayout.addView(dragLine);
		return dragLayout;
	}

	/**
	 * Creates a vertical layout filling the height that is left next to the remote part
	 */
	static LinearLayout createRemainingSpaceLayout(RemoteScrollView view) {
		LinearLayout layout = new LinearLayout(view.getContext());
		// The height left after the remote part. In landscape the screen width times widthRatio
		// and the drag line are taken off. In portrait four button widths, bottomMargin and 35 dp
		// are taken off, so a height of 700 and a phone width of 320 give 700 - (200 + 15 dp + 35
		// dp).
		if(DisplayUtils.isLandscape()) {
			layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					view.getHeight() - (int) (DisplayUtils.getScreenWidth() * view.widthRatio) - view.dragLineHeight));
		} else {
			layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					view.getHeight()
					- (int) (view.getWidth() * view.widthRatio * 4.0F + view.bottomMargin + DisplayUtils.dpToPx(35))));
		}
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		return layout;
	}

	static LinearLayout createCenteredLayout(RemoteScrollView view, int width, int height) {
		LinearLayout layout = new LinearLayout(view.getContext());
		layout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		return layout;
	}

	/**
	 * Marks the joystick as in use until the touch is released
	 */
	static boolean onJoystickTouch(RemoteScrollView view, MotionEvent event) {
		// Any event other than ACTION_UP, including a cancel, marks the joystick as in use.
		// Returning false leaves the event to normal handling.
		if(event.getAction() == MotionEvent.ACTION_UP) {
			view.joystickInUse = false;
		} else {
			view.joystickInUse = true;
		}
		new StringBuilder("JOYSTICK using: ").append(view.joystickInUse);
		return false;
	}

	static boolean isLandscape() {
		return DisplayUtils.isLandscape();
	}

	static boolean requestScrollReset(RemoteScrollView view) {
		view.needsScrollReset = true;
		return true;
	}

	static int resetTouchDownY(RemoteScrollView view) {
		// Returns the same -1 sentinel it stores.
		view.touchDownY = -1;
		return -1;
	}

	public RemoteScrollView(Context context) {
		super(context);
		
		initLayout();
	}

	public RemoteScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initLayout();
	}

	@SuppressLint("NewApi")
	private void initLayout() {
		
		if(!DisplayUtils.isTablet()) {
			widthRatio = 5/32f;
		} else {
			widthRatio = 19/256f;
		}
		
		buttonSize = getContext().getResources().getDimensionPixelSize(R.dimen.remote_button_normal_size);
		
		dragLineHeight = getContext().getResources().getDimensionPixelSize(R.dimen.remote_dragline_height);
		
		bottomMargin = DisplayUtils.dpToPx(15);
		
		// Over-scroll mode exists only from API level 9, so older versions skip this call.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			setOverScrollMode(OVER_SCROLL_NEVER);
		}
		
		setVerticalFadingEdgeEnabled(false);
		setHorizontalFadingEdgeEnabled(false);

		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		
		contentLayout = new LinearLayout(getContext());
		contentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		// Only portrait reserves bottomMargin as padding under the content.
		if(!DisplayUtils.isLandscape()) {
			RtlUtils.setMirroredPadding(contentLayout, 0, 0, 0, bottomMargin);
		}
		
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setGravity(Gravity.CENTER);
		
		this.getViewTreeObserver().addOnGlobalLayoutListener(
				new RemoteScrollLayoutListener(this));
	}	
	
	/**
	 * Returns the height of one part of the remote scroll view
	 */
	private int getOneRemotePartHeight() {
		// In landscape this is four button heights plus a 10 dp options row. In portrait it is
		// four button heights plus what is left after eight, which equals the height minus four
		// button heights. For example, a height of 700 with buttonSize 60 gives 240 + 220 = 460.
		if(DisplayUtils.isLandscape()) {
			int row1height = buttonSize*4;
			int optionsButton = DisplayUtils.dpToPx(10);
			
			return row1height + optionsButton;
		} else {
			int row1height = buttonSize*4;
			final int height = getHeight();
			
			int remainingHeight = height - buttonSize*2*4;
			return row1height + remainingHeight;
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Debounces scrolling: each change cancels the pending DeferredScrollRunnable and reposts
		// it 100 ms later, so it runs only after scrolling has been quiet that long. A change also
		// drops any pending scroll reset request.
		removeCallbacks(scrollEndRunnable);
		
		needsScrollReset = false;
		
		super.onScrollChanged(l, t, oldl, oldt);

		
		new StringBuilder("SCROLLCHANGED: l:").append(l).append(", t:").append(t).append(" oldl:").append(oldl)
				.append(", oldt:").append(oldt);
		new StringBuilder("SCROLLCHANGED: oneRemotePartHeight: ").append(getOneRemotePartHeight());
		

		if (scrollEndRunnable == null) {
			scrollEndRunnable = new DeferredScrollRunnable(this);	
		}
		
		postDelayed(scrollEndRunnable, 100);
	}
	

	public final void startAutoScroll() {

		// Saves the current offset, then runs autoScrollRunnable after delay ms, which is 100 by
		// default.
		savedScrollY = getScrollY();
		
		postDelayed(autoScrollRunnable, delay);
	}

	Runnable autoScrollRunnable;

	/**
	 * Scrolls the remote to its top or bottom end on a fast fling
	 */
	@Override
	public void fling(int velocityY) {
		// Replaces normal flinging entirely: speeds up to 250 do nothing, and faster flings
		// smooth-scroll to one end.
		if (Math.abs(velocityY) > 250 ) {
			if(velocityY>0) {
				// FLING!!!
				new StringBuilder("FLING: scrollY: ").append(getScrollY()).append(" result: ")
						.append(this.getScrollY() + (getOneRemotePartHeight() - getScrollY()%getOneRemotePartHeight()));
				
				if(!DisplayUtils.isLandscape()) {
					// smoothScrollTo clamps the large target to the maximum scroll, so the view
					// ends at the bottom.
					this.smoothScrollTo(0, 10000000);
				} else {
					this.smoothScrollTo(0, 10000000);
					
					// In landscape, going to the bottom shows child 0 of the numeric row switcher
					// and going to the top shows child 1.
					ViewSwitcher row1 = ((ViewSwitcher) contentLayout.findViewById(R.id.remote_numeric_row1));
					if(row1.getDisplayedChild() != 0) {
						row1.setDisplayedChild(0);
					}
				}
			} else {
				// FLING!!!
				new StringBuilder("FLING: scrollY: ").append(getScrollY()).append(" result: ")
						.append(this.getScrollY() - (getOneRemotePartHeight() - getScrollY()%getOneRemotePartHeight()));
				
				if(!DisplayUtils.isLandscape()) {
					this.smoothScrollTo(0, 0);
				} else {
					this.smoothScrollTo(0, 0);
					ViewSwitcher row1 = ((ViewSwitcher) contentLayout.findViewById(R.id.remote_numeric_row1));
					if(row1.getDisplayedChild() != 1) {
						row1.setDisplayedChild(1);
					}
				}
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	boolean joystickInUse;
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While the joystick is in use it also receives intercepted events, but ScrollView still
		// decides the interception.
		if(joystickInUse) {
			joystick.onTouchEvent(ev);
		}
		
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The action is compared without masking, so only the primary ACTION_DOWN records
				// a position.
				touchDownY = (int) ev.getY();
				new StringBuilder("SCROLLAUTO: ACTION_DOWN: ").append(touchDownY);
				break;
		}
		
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean retVal = false;
		// While the joystick is in use the scroll view does not scroll, and this method returns
		// false.
		if(joystickInUse) {
			joystick.onTouchEvent(ev);
		} else { 
			retVal = super.onTouchEvent(ev);
		}
		
		switch (ev.getAction()) {
			// After a normal release, ScrollToEdgeRunnable runs 100 ms later with this event.
			// Every release clears joystickInUse.
			case MotionEvent.ACTION_UP:
				if(!joystickInUse) {
					this.postDelayed(new ScrollToEdgeRunnable(this, ev), 100);
				}
				joystickInUse = false;
				break;
		}
	
		return retVal;
	}

	
	public final void applyTextStyles() {
		styleTextViews(this);
	}
	
	private void styleTextViews(final ViewGroup parent) {
		// Walks the view tree depth first. ZWTextView instances are styled and not descended into,
		// while other ViewGroups are searched recursively.
		for (int i = 0; i < parent.getChildCount(); i++) {
			View target = parent.getChildAt(i);

			if (target instanceof ZWTextView) {
				// Digit labels 0 to 9 are centred on a single line and use the remote_number
				// style.
				if (((ZWTextView) target).getId() == R.id.remote_0_text
						|| ((ZWTextView) target).getId() == R.id.remote_1_text
						|| ((ZWTextView) target).getId() == R.id.remote_2_text
						|| ((ZWTextView) target).getId() == R.id.remote_3_text
						|| ((ZWTextView) target).getId() == R.id.remote_4_text
						|| ((ZWTextView) target).getId() == R.id.remote_5_text
						|| ((ZWTextView) target).getId() == R.id.remote_6_text
						|| ((ZWTextView) target).getId() == R.id.remote_7_text
						|| ((ZWTextView) target).getId() == R.id.remote_8_text
						|| ((ZWTextView) target).getId() == R.id.remote_9_text) {
					centerText((ZWTextView) target);
					
					setTextStyle((ZWTextView) target, R.style.remote_number);
					
				} else if (((ZWTextView) target).getId() == R.id.remote_channel_text
						|| ((ZWTextView) target).getId() == R.id.remote_volume_text) {
					
					ZWTextView remoteText = (ZWTextView) target;
					
					if(remoteText != null) {
						// Channel and volume labels sit at the bottom centre and use the larger
						// text style.
						remoteText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
						remoteText.setSingleLine(true);
					}

					setTextStyle((ZWTextView) target, R.style.remote_text_larger);
				} else {
					// Any other ZWTextView is centred and uses remote_text.
					centerText((ZWTextView) target);
					
					setTextStyle((ZWTextView) target, R.style.remote_text);
				}
			} else if (target instanceof ViewGroup) {
				styleTextViews((ViewGroup)target);
			}
		}
	}
	
	/**
	 * Center the text horizontally and vertically
	 */
	private static void centerText(final TextView optionsText) {
		if(optionsText != null) {
			optionsText.setGravity(Gravity.CENTER);
			optionsText.setSingleLine(true);
		}
	}

	/**
	 * Sets the text style to the textview
	 */
	private void setTextStyle(final TextView list, final int cssResId) {
		if(list != null) {
			list.setTextAppearance(getContext(), cssResId);
		}
	}
}
