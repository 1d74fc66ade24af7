/*
 * Draws a joystick as a stack of concentric circles over an inflated remote_joystick layout and
 * turns drags into direction clicks. Touch events go first to a GestureDetector with
 * JoystickGestureListener. Events it does not consume move circles 0 to 4 by changing their
 * margins, each following a smaller share of the drag and locked to one axis. When circle 0
 * reaches an edge of this view or of its parent, the stored click listener receives the matching
 * direction view once. animateFling slides the circles to an edge or back to the centre, and
 * CenterResetRunnable is posted one second after each release.
 */
package com.lormeno.twintv.ui2.views.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.ui.util.DisplayUtils;
import com.lormeno.twintv.ui.util.IxletecStyler;
import com.lormeno.twintv.vini.R;

public class JoystickView extends RelativeLayout {
	
	/**
	 * Extra pixel size added per circle index, so circle i is baseSize + circleIncrement * i wide
	 * and high.
	 */
	private int circleIncrement;
	private int baseSize;
	
	/**
	 * Vertical rest line of the joystick as a fraction of this view's height: 0.35 on tablets and
	 * 0.5 otherwise. It is used both when a drag is locked to the horizontal axis and when circles
	 * animate back to the centre.
	 */
	float heightRatio;

	/**
	 * Circle views used to get a 'dragging' effect. Each next circle follows a smaller part of the drag.
	 */
	View[] circleViews;
	
	/**
	 * Left and top margins of each circle captured on ACTION_DOWN. Moves add the scaled drag to
	 * these, so each circle moves relative to where it was when the touch started.
	 */
	private Point[] startMargins;
	
	/**
	 * Detects gestures on the joystick
	 */
	private GestureDetector gestureDetector;
	
	/**
	 * The starting point of the drag.
	 * Saved for every circle. 
	 */
	private Point[] touchDownPoints;
	
	/**
	 * Holds the animation most recently created in animateFling. Each circle gets its own
	 * animation, so after a fling this refers to the last one started.
	 */
	private TranslateAnimation flingAnimation = null;
	
	public JoystickView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public JoystickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public JoystickView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		// Set the layout at the beginning (invisible)
		this.setVisibility(View.INVISIBLE);
		
		// Lets circles be drawn outside this layout's bounds when they are dragged to the edges.
		setClipChildren(false);
		
		this.setTag("ok");
		
		// Set the ratio of the joystick, depending on tablet or not
		if(DisplayUtils.isTablet()) {
			heightRatio = 0.35f;
		} else {
			heightRatio = 0.5f;
		}
		
		// Observe the global layout of the view
		this.getViewTreeObserver().addOnGlobalLayoutListener(
				new JoystickLayoutListener(this));

		// Inflates into this layout first, so the inflated content is child 0 and the circles
		// added below come after it.
		inflate(getContext(), R.layout.remote_joystick, this);
		
		circleViews = new View[6];
		
		circleIncrement = getResources().getDimensionPixelSize(R.dimen.remote_joystick_circleincreaser);
		baseSize = getResources().getDimensionPixelSize(R.dimen.remote_button_normal_size_4times);
		// Only need 6 circles
		for(int i = circleViews.length - 1; i > 0 ; i--) {
			ShapeDrawable circle = new ShapeDrawable(new OvalShape());
			circle.getPaint().setColor(Color.rgb((circleViews.length-i)*255/circleViews.length, (circleViews.length-i)*255/circleViews.length, (circleViews.length-i)*255/circleViews.length));
			
			circleViews[i] = new View(getContext());
			MarginLayoutParams lp = new MarginLayoutParams(
					baseSize+circleIncrement*i,
					baseSize+circleIncrement*i);
			
			circleViews[i].setMinimumWidth(lp.width);
			circleViews[i].setMinimumHeight(lp.height);
			
			circleViews[i].setLayoutParams(lp);
			circleViews[i].setBackgroundDrawable(circle);
			addView(circleViews[i]);
		}
		// The first circle is at position 0
		View firstCircle = getChildAt(0);

		// Slot 0 holds the first child, which is the inflated content rather than a drawn circle.
		// Bringing it to front keeps it above every added circle.
		circleViews[0] = firstCircle;
		circleViews[0].bringToFront();

		touchDownPoints = new Point[circleViews.length];

		startMargins = new Point[circleViews.length];
		
		gestureDetector = new GestureDetector(
				getContext(), new JoystickGestureListener(this, (byte) 0));
	}
	
	/**
	 * Set when the gesture detector consumes an event of the current touch and cleared on
	 * ACTION_DOWN. A release while it is still false sends the circles back to the centre.
	 */
	private boolean hasMoved;
	/**
	 * Raw action of the latest touch event, including any pointer index bits.
	 */
	int lastAction;
	
	// Whether the first circle touches an edge, so that each edge click is sent only once
	private boolean atLeftEdge = false;
	private boolean atRightEdge = false;
	private boolean atTopEdge = false;
	private boolean atBottomEdge = false;
	
    /**
     * Posted one second after every release; it is removed first, so only one copy is ever
     * pending.
     */
    private Runnable resetRunnable = new CenterResetRunnable(this);
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		new StringBuilder("JOYSTICK: onTouchEvent: ").append(event.getAction());
		lastAction = event.getAction();
		
		// Events consumed by the gesture detector skip all of the manual dragging below.
		if(gestureDetector.onTouchEvent(event)) {
			hasMoved = true;
			return true;
		}

		// Raw screen coordinates are used, so the measured drag is not affected by the circles
		// moving under the finger.
		final int x = (int) event.getRawX();
		final int y = (int) event.getRawY();
		
		// Only circles 0 to 4 are moved; circle 5, the largest, stays where layout put it.
		for (int i = 0; i < circleViews.length-1; i++) {
			
			View currentCircle = circleViews[i];
	
			MarginLayoutParams lParams = (MarginLayoutParams) currentCircle.getLayoutParams();

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// This case runs once for each circle: it stops any running fling animation, then
			// records that circle's start margins and the touch point.
			case MotionEvent.ACTION_DOWN:
				// If animation is going on
				if (currentCircle.getAnimation() != null
						&& !currentCircle.getAnimation().hasEnded()) {
					currentCircle.getAnimation().cancel();
				}
				
				startMargins[i] = new Point(lParams.leftMargin, lParams.topMargin);
				
				touchDownPoints[i] = new Point(x, y);

				new StringBuilder("JOYSTICKLAYOUT_ACTION_DOWN: _xDelta: ").append(startMargins[i].x)
						.append(" _yDelta: ").append(startMargins[i].y);
				hasMoved = false;
				break;
			case MotionEvent.ACTION_UP:
				// This is true only when the gesture detector consumed nothing since the touch
				// went down.
				if (!hasMoved) {
					animateFling(Direction.CENTER, 2000.0F);
				}
				// Set resetRunnable to run after 1 second
				this.removeCallbacks(resetRunnable);
				this.postDelayed(resetRunnable, 1000);
				
				break;
			case MotionEvent.ACTION_MOVE:
				new StringBuilder("JOYSTICKLAYOUT: left,top,right,bottom: ").append(lParams.leftMargin)
						.append(", ").append(lParams.topMargin).append(", ")
						.append(lParams.rightMargin).append(", ").append(lParams.bottomMargin);
				
				try {
					new StringBuilder("JOYSTICKLAYOUT_ACTION_MOVE: _yDelta: ").append(startMargins[i].y)
							.append(" Y: ").append(y).append(" originalPosition[0]: ").append(touchDownPoints[i].y);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The first circle follows the whole drag,
				// every next circle a smaller part of it
				double ratio =  (circleViews.length-i-1)/(double)(circleViews.length-1);
				// The ratio is (5 - i) / 5, so circle 0 follows the full drag and circle 4 follows
				// a fifth of it. For example, dragging 100 px to the right moves circle 0 by 100,
				// circle 2 by 60 and circle 4 by 20.
				int leftMargin = (int) (startMargins[i].x + (x - touchDownPoints[i].x)*(ratio));
				
				new StringBuilder("LEFTMARGIN: I:").append(i).append(" ").append(leftMargin);

				// This checks to see if the joystick was moved to the edges of the view and sends a click
				if(i==0) {
					// The edge checks read circle 0's margins from the previous move, before this
					// move updates them. Each flag makes a click fire only on the move that first
					// reaches that edge, and it resets once circle 0 leaves the edge.
					if(((MarginLayoutParams) circleViews[0].getLayoutParams()).leftMargin <= 0) {
						if(clickListener != null && !atLeftEdge) {
							clickListener.onClick(findViewById(R.id.remote_joystick_left));
						}
						atLeftEdge = true;
					} else {
						atLeftEdge = false;
					}
					
					// Right edge means the left margin is at least this view's width minus the
					// circle's width.
					if(((MarginLayoutParams) circleViews[0].getLayoutParams()).leftMargin >= this.getWidth() - circleViews[0].getWidth()) {
						if(clickListener != null && !atRightEdge) {
							clickListener.onClick(findViewById(R.id.remote_joystick_right));
						}
						atRightEdge = true;
					} else {
						atRightEdge = false;
					}
					
					// Top and bottom are tested in screen coordinates against the parent view, not
					// against this view.
					int parentPosition[]  = new int[2];
					((View) getParent()).getLocationOnScreen(parentPosition);
					
					int myPosition[]  = new int[2];
					circleViews[0].getLocationOnScreen(myPosition);
					
					if(myPosition[1] <= parentPosition[1]) {
						if(clickListener != null && !atTopEdge) {
							clickListener.onClick(findViewById(R.id.remote_joystick_up));
						}
						atTopEdge = true;
					} else {
						atTopEdge = false;
					}
					
					if(myPosition[1] + circleViews[0].getHeight()
							>= parentPosition[1] + ((View) getParent()).getHeight()) {
						if(clickListener != null && !atBottomEdge) {
							clickListener.onClick(findViewById(R.id.remote_joystick_down));
						}
						atBottomEdge = true;
					} else {
						atBottomEdge = false;
					}
				}
				
				int topMargin = (int) (startMargins[i].y + (y - touchDownPoints[i].y)*(ratio));
				
				// Locks movement to the dominant axis by snapping the other coordinate to the rest
				// line. For example, a width of 400 and a 100 px circle give leftMargin 150 on a
				// vertical drag. A height of 600 with heightRatio 0.5 gives topMargin 250 on a
				// horizontal drag.
				if( Math.abs( leftMargin - startMargins[i].x)>
					Math.abs( topMargin - startMargins[i].y)
					) {
					// The further the move is in the horizontal axis
					// The less the joystick moves in the y axis (if any)
					// So it is only allowed to move to left or right
					topMargin = (int) ((getHeight()*heightRatio) - (circleViews[i].getWidth()/2));
				} else {
					// and vice versa
					leftMargin = (getWidth()/2) - (circleViews[i].getHeight()/2);
				}

				lParams.leftMargin = leftMargin;
				
				new StringBuilder("JOYSTICKLAYOUT_ACTION_MOVE: topMargin: ").append(lParams.topMargin);
				lParams.topMargin = topMargin;
				lParams.rightMargin = -2500;
				lParams.bottomMargin = -2500;
				// Applying the params makes the circle lay out again at the moved margins.
				currentCircle.setLayoutParams(lParams);
				break;
			default:
				break;
			}
		}

		// Every event is consumed, so this view keeps receiving the rest of the gesture.
		return true;
	}
	
	/**
	 * This animates the circles in one go.
	 * @param direction the direction the circles move to
	 * @param velocity the velocity of the fling
	 */
	final synchronized void animateFling(Direction direction, float velocity) {
		new StringBuilder("ANIMATE FLING DIRECTION: ").append(direction.name()).append(" VELOCITY:").append(velocity);
		int xDelta;
		int yDelta;
		
		long duration = 0;

		// Each of circles 0 to 4 gets a TranslateAnimation from its current position. Edge targets
		// use circle 0's distance to that edge, scaled by the same ratio as dragging, so inner
		// circles travel less. For example, with UP and circle 0's top at 200, circle 0 moves -200
		// and circle 2 moves -120.
		for(int i=0;i<circleViews.length-1;i++) {
			xDelta = 0;
			yDelta = 0;
			
			double ratio =  (circleViews.length-i-1)/(double)(circleViews.length-1);
			
			final View currentCircle = circleViews[i];
			MarginLayoutParams lParams = (MarginLayoutParams) currentCircle.getLayoutParams();

			final int coord[] = new int[2];
			currentCircle.getLocationOnScreen(coord);
			
			switch (direction) {
			case UP:
				xDelta = (getWidth()/2) - currentCircle.getLeft() - (currentCircle.getWidth()/2);
				yDelta = (int) (-circleViews[0].getTop()*ratio);
				
				break;
			case DOWN:
				xDelta = (getWidth()/2) - currentCircle.getLeft() - (currentCircle.getWidth()/2);
				yDelta = (int) ((getHeight()-circleViews[0].getBottom())*ratio);
				
				break;
			case RIGHT:
				xDelta = (int) ((getWidth()-circleViews[0].getRight())*ratio);
				yDelta = (int) ((getHeight()*heightRatio) - (currentCircle.getHeight()/2) - currentCircle.getTop());
				
				break;
			case LEFT:
				xDelta = (int) (-circleViews[0].getLeft()*ratio);
				yDelta = (int) ((getHeight()*heightRatio) - (currentCircle.getHeight()/2) - currentCircle.getTop());
				
				break;
			case CENTER:
				// Moves the circle's centre to the horizontal middle and onto the heightRatio rest
				// line.
				xDelta = (getWidth()/2) - (currentCircle.getHeight()/2);
				xDelta -= currentCircle.getLeft();
				
				yDelta = (int) ((getHeight()*heightRatio) - (currentCircle.getHeight()/2) - currentCircle.getTop());
				
				break;
			default:
				break;
			}
			
			// A circle that is already at its target ends the loop, so the circles after it are
			// not animated either.
			if(xDelta == 0 && yDelta == 0) {
				break;
			}
			
			new StringBuilder("FLING: xDelta: ").append(xDelta).append(", yDelta: ").append(yDelta);
			
			new StringBuilder("JOYSTICKLAYOUT_ACTION_UP: i: ").append(i).append(", xDelta: ").append(xDelta)
					.append(", yDelta: ").append(yDelta);

			new StringBuilder("JOYSTICKLAYOUT_ACTION_UP: getTop: ").append(currentCircle.getTop())
					.append(" getWidth: ").append(currentCircle.getWidth())
					.append(" getHeight: ").append(currentCircle.getHeight());
			
			flingAnimation = new TranslateAnimation(0, xDelta, 0, yDelta);
			
			if(duration == 0) {
				duration = (long) ((Math.max(Math.abs(xDelta), Math.abs(yDelta))/Math.abs(velocity))*1000);
			}
			
			flingAnimation.setDuration(200);
			
			new StringBuilder("DURATION: xDelta:").append(xDelta).append(" yDelta:").append(yDelta)
					.append(" delta:").append(Math.max(xDelta, yDelta)).append(" velocity:").append(velocity)
					.append(" duration:").append(flingAnimation.getDuration());
			
			// The listener is given the circle, its deltas, its layout params, its index, the
			// direction and the velocity for the animation callbacks.
			flingAnimation.setAnimationListener(new JoystickAnimationListener(this, currentCircle, xDelta, yDelta, lParams, i, direction, velocity));
			
			currentCircle.startAnimation(flingAnimation);

		}
	}
	
	/**
	 * Click listener which gets called on button events
	 */
	View.OnClickListener clickListener;

	/**
	 * Stores the listener that receives the joystick's click events
	 */
	@Override
	public void setOnClickListener(View.OnClickListener clickListener) {
		// The listener is stored and not passed to super. onTouchEvent calls it with the left,
		// right, up or down child view, so receivers can tell the direction by view id.
		this.clickListener = clickListener;
	}
	
	public final void styleOkText() {
		TextView okTextView = (TextView) findViewById(R.id.remote_joystick_ok);

		okTextView.setSingleLine(true);
		okTextView.setGravity(Gravity.CENTER);
		
		// The style is applied only when IxletecStyler is not enabled.
		if(!IxletecStyler.enabled && okTextView != null) {
			// The text appearance is applied only when IxletecStyler is off; single line and
			// centring are set in every case.
			okTextView.setTextAppearance(getContext(), R.style.remote_joystick);
		}
	}
}
