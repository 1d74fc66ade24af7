package com.drataza;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drataza.lvmediaplayer.LVMediaPlayer;
import com.drataza.lvmediaplayer.LVSubtitle;
import com.drataza.lvmediaplayer.subtitle.SubtitleRenderer;
import com.drataza.lvmediaplayer.subtitle.SubtitleHtml;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Surface view used for media player. It handles several differents media player backend surfaces.
 */
public class LVSurfaceView extends RelativeLayout
{
	/**
	 * Instance count used to differentiate log messages of severals surfaces players instances.
	 */
	private static int instanceCount = 0;
	
	/**
	 * Used to differentiate log messages from this LVSurfaceView instance versus others.
	 */
	private String logTag = "LVSurfaceView";

	// Views used to render the video: amlogic, OpenGL, SurfaceView, TextureView
	private Context context = null;
	private AttributeSet attributes = null;
	private LVSurfaceViewAmlogic amlogicSurfaceView = null;
	View mediaCodecTextureView = null;
	private LVSurfaceViewOpenGL glSurfaceView = null;
	LVSurfaceViewMediaCodec mediaCodecSurfaceView = null;
	
	// Main and background surfaces
	private SurfaceView surfaceView = null;
	private SurfaceView backgroundSurfaceView = null;
	private boolean surfaceViewAdded = false;
	private Bitmap fingerprintBitmap = null;
	private ImageView fingerprintView = null;
	private TextView playerInfoView = null;
	
	private boolean active = true;
	
	// Used for subtitle management.
	private TextView subtitleTextView = null;
	private SubtitleWebView subtitleView = null;
	private ImageView subtitleImageView = null;
	
	private Bitmap subtitleBitmap = null;
	
	/**
	 * Surface texture handed over to the handler when it becomes available.
	 */
	Object surfaceTexture = null;
	
	private int videoWidth;
	private int videoHeight;
	
	// Screen metrics
	private int screenWidth = -1;
	private int screenHeight = -1;
	private int screenDensityDpi = 1;
	private float screenDensity = 1.0f;
	
	/** Display mode used to lay out the video and the subtitles. */
	private int displayMode;
	
	/** Used to adapt video display size according to the video ratio (anamorphic, MPEG2...). */
	private float pixelAspectRatio = 1.0f;
	
	/**
	 * True if we have to display the subtitles on top.
	 */
	private boolean uiOnTop = false;
	
	/**
	 * Top padding of the subtitles in letterbox mode.
	 */
	private int topOffset = 0;
	
	/**
	 * True while the view is attached to a window.
	 */
	private boolean attachedToWindow = false;
	
	/**
	 * Whether the surfaces and the window are marked secure.
	 */
	private boolean secure = true;
	
	/**
	 * Map the subtitle track id to their format.
	 */
	private HashMap subtitleTypes = null;
	
	/**
	 * Handler on the main looper notified when the video rendering has to be updated.
	 */
	protected Handler updateHandler = new PaddingHandler(this, Looper.getMainLooper());
	
	/**
	 * Constructor of surface view called when inflating views from XML.
	 * @param context Context of the application.
	 * @param attributes Attributes used to configure the view.
	 */
	public LVSurfaceView(Context context, AttributeSet attributes)
	{
		super(context, attributes);
		init(context, attributes);
	}
	
	/**
	 * Constructor of surface view called when instantiating them programmatically.
	 * @param context Context of the application.
	 */
	public LVSurfaceView(Context context)
	{
		super(context);
		init(context, null);
	}
	
	/**
	 * Retrieve the size of the screen.
	 */
	private void updateScreenMetrics()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		screenDensityDpi = metrics.densityDpi;
		screenDensity = metrics.density;
		
		// Adjust the layout to the new screen metrics on orientation changed and on startup
		recalculateLayout();
	}
	
	/**
	 * Initialize a LVSurfaceView (including createing the SurfaceView used only for the
	 * background).
	 * @param context Context of the application.
	 * @param attributes Attributes used to configure the view.
	 */
	private void init(Context context, AttributeSet attributes)
	{
		// Each instance takes the next number, so the first view logs as LVSurfaceView#0 and the
		// second as LVSurfaceView#1.
		logTag = "LVSurfaceView#" + (instanceCount++);
		
		this.context = context;
		this.attributes = attributes;
		
		// No subtitle view exists yet, so the recalculateLayout call inside does nothing here.
		updateScreenMetrics();
		
		LVLibraryLoader.load();
		
		// Surfaces are only marked secure from KitKat on
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		{
			secure = false;
		}
		else
		{
			secure = true;
		}
		
		// Guards against adding a second main SurfaceView; init runs once per constructor, so this
		// branch is always taken there.
		if (surfaceViewAdded == false)
		{
			// Keep a reference to the main SurfaceView
			surfaceView = new SurfaceView(context, attributes);
			
			// Make the SurfaceView invisible
			hideView(surfaceView);
			
			// Monitor the SurfaceView creation and destruction
			surfaceView.getHolder().addCallback(new SurfaceViewCallback(LVSurfaceView.this));
			
			// Add the main SurfaceView to the layout
			addView(surfaceView, 0);
			surfaceViewAdded = true;
			
			// Enable hardware acceleration for the window
			try
			{
				((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
			catch (ClassCastException cce)
			{
				// The context is not an Activity.
			}
		}
		
		if (backgroundSurfaceView == null)
		{
			// Save a reference to the background SurfaceView
			LayoutParams params = (LayoutParams) generateDefaultLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.MATCH_PARENT;
			// Unlike the main SurfaceView, this one fills the parent and gets no holder callback.
			backgroundSurfaceView = new SurfaceView(context, attributes);
			backgroundSurfaceView.setLayoutParams(params);
			// Inserted at index 0 after the main SurfaceView, so the background becomes the first
			// child and the main SurfaceView moves to index 1. Every later addView at index 0
			// pushes both further up.
			addView(backgroundSurfaceView, 0);
		}
	}
	
	/**
	 * Hide a view by shrinking it to 2x1 pixels and making it transparent.
	 * @param view The surface view to resize and hide.
	 */
	private void hideView(View view)
    {
    	// Hidden players are shrunk and made transparent instead of having their visibility
    	// changed, which would destroy a SurfaceView's surface.
    	LayoutParams params = (LayoutParams) generateDefaultLayoutParams();
		params.width = 2;
		params.height = 1;
		view.setLayoutParams(params);
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			// setAlpha is only available from API 11
			view.setAlpha(0);
		}
    }
	
	/**
	 * When active, show the OpenGL surface and hide the MediaCodec surfaces; otherwise hide the
	 * OpenGL surface.
	 * @param active True to make the player surface active.
	 */
	private void setActive(boolean active)
	{
		// The flag is read again by onResume, so an inactive OpenGL surface stays paused across
		// activity resumes.
		if (true == active)
		{
			this.active = true;
			
			if (mediaCodecTextureView != null)
			{
				// The texture view is only made INVISIBLE here; disableSurface removes it.
				mediaCodecTextureView.setVisibility(View.INVISIBLE);
			}
			
			if (mediaCodecSurfaceView != null)
			{
				hideView(mediaCodecSurfaceView);
			}
			
			if (glSurfaceView != null)
			{
				showView(glSurfaceView);
				glSurfaceView.onResume();
			}
		}
		else
		{
			this.active = false;
			
			if (glSurfaceView != null)
			{
				hideView(glSurfaceView);
				glSurfaceView.onPause();
			}
		}
	}
	
	/**
	 * Update the video size of the current surface depending on the backend and the screen
	 * metrics.
	 */
	@SuppressWarnings("boxing")
	private void updateVideoSize()
	{
		// Sizes are capped at the screen size. For example, a 2400-wide view on a 1920-wide screen
		// passes 1920. Before the first layout getWidth() is 0, so the backends receive 0.
		if (mediaCodecTextureView != null)
		{
			((AspectTextureView) mediaCodecTextureView).setVideoPixelAspectRatio(pixelAspectRatio);
			((AspectTextureView) mediaCodecTextureView).setDisplaySize(Math.min(screenWidth, getWidth()), Math.min(screenHeight, getHeight()));
		}
		else if (mediaCodecSurfaceView != null)
		{
			mediaCodecSurfaceView.setPixelAspectRatio(pixelAspectRatio);
			mediaCodecSurfaceView.setViewSize(Math.min(screenWidth, getWidth()), Math.min(screenHeight, getHeight()));
		}
		
		// Notify the update handler, dropping any pending notification
		updateHandler.removeMessages(0);
		// Message.obtain(null, null) gives a message with what 0, so removeMessages(0) keeps at
		// most one such update queued.
		updateHandler.sendMessage(Message.obtain(null, null));
	}
	
	/**
	 * Store the surface texture and notify the handler that it is available.
	 * @param handler The handler used to dispatch the surface texture event.
	 * @param surfaceTexture The surface texture.
	 */
	final void dispatchSurfaceTexture(Handler handler, Object surfaceTexture)
	{
		// Stored first because dispatchMessage runs the handler synchronously on the calling
		// thread, and the handler may read this field.
		this.surfaceTexture = surfaceTexture;
		handler.dispatchMessage(handler.obtainMessage(12001, null));
	}
	
	/**
	 * Show a surface view recreating parameters.
	 * @param view The surface to show.
	 */
	private void showView(View view)
	{
        LayoutParams params = (LayoutParams) generateDefaultLayoutParams();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;
		view.setLayoutParams(params);
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
		{
			// setAlpha is only available from API 11
			view.setAlpha(1);
		}
    }
	
	/**
	 * Measure and lay out this view again with its current size.
	 */
	final void remeasure()
	{
		// Reuses the current measured size with EXACTLY specs and the current bounds, so children
		// added since the last pass are measured and placed without waiting for the next layout
		// traversal.
		measure(View.MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
	    layout(getLeft(), getTop(), getRight(), getBottom());
	}
	
	/**
	 * Adjust the layout of the subtitles according to the video size and the display mode.
	 */
	final void recalculateLayout()
	{
		// The three subtitle views are created together in processSubtitleEvent, so a non-null
		// subtitleView means subtitleTextView and subtitleImageView exist too.
		if (subtitleView != null)
		{
			// With a MediaCodec backend the margins are left untouched, but topOffset is still
			// computed for setUIOnTop.
			boolean requestLayout = true;
			
			if(mediaCodecTextureView != null)
			{
				requestLayout = false;
			}
			else if(mediaCodecSurfaceView != null)
			{
				requestLayout = false;
			}
			
			topOffset = 0;
			final int h = getHeight();
			final int w = getWidth();
			// Float division, so a zero width before layout gives Infinity or NaN instead of
			// throwing.
			final float elementRatio = (float) h / w;
			final int videoDisplayH;
			
			if (videoHeight != 0 && videoWidth != 0)
			{
				final float videoRatio = (videoHeight / (float) (videoWidth) / pixelAspectRatio);
				final float heightRatio = h / (float) videoHeight;
				final float widthRatio = w / (float) (videoWidth * pixelAspectRatio);
				
				final int videoDisplayW;
				
				// The axis with the smaller scale limits the fit. Example: a 1920x1080 view with a
				// 640x480 video at ratio 1 gives heightRatio 2.25 and widthRatio 3, so the video
				// shows at 1440x1080.
				if (heightRatio < widthRatio)
				{
					videoDisplayW = (int) (videoWidth * heightRatio * pixelAspectRatio);
					videoDisplayH = (int) (videoHeight * heightRatio);
				}
				else
				{
					videoDisplayW = (int) (videoWidth * widthRatio * pixelAspectRatio);
					videoDisplayH = (int) (videoHeight * widthRatio);
				}
				
				int padding;
				
				if (displayMode == 0)
				{
					// A view taller than the video gets bars above and below, stored in topOffset;
					// otherwise the bars are at the sides. In the example above videoRatio 0.75
					// exceeds elementRatio 0.5625, so padding is (1920 - 1440) / 2 = 240.
					if (videoRatio < elementRatio)
					{
						topOffset = Math.round((h - videoDisplayH) / 2);
						padding = 0;
					}
					else
					{
						padding = Math.round((w - videoDisplayW) / 2);
					}
				}
				else
				{
					// Other display modes keep the subtitles at the view edges.
					topOffset = 0;
					padding = 0;
				}
				
				if (requestLayout)
				{
					subtitleTextView.setPadding(padding, topOffset, padding, topOffset);
					LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					params.setMargins(padding, topOffset, padding, topOffset);
					subtitleView.setLayoutParams(params);
					
					params = (LayoutParams) subtitleImageView.getLayoutParams();
					// The image view aligns to the parent bottom, so only its bottom margin
					// follows the letterbox bar.
					params.setMargins(padding, 0, padding, topOffset);
					subtitleImageView.setLayoutParams(params);
					
					// Force refresh of the layout for new size
					requestLayout();
				}
			}
			else
			{
				// With no known video size the height is zero, and so is the font size.
				videoDisplayH = 0;
			}
			
			// Font size derived from the displayed video height
			float fontSize = (float) ((float) videoDisplayH / 15. * 0.85);
			// With the 1080-pixel display height from the example, 1080 / 15 * 0.85 = 61.2,
			// truncated to 61 px.
			subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (fontSize));
			
			// Update UI on top / bottom according to the new offset
			setUIOnTop(uiOnTop);
		}
	}
	
	/**
	 * Use this function to create an AspectTextureView that can handle the TextureView
	 * transformation matrix.
	 * @param handler Handler on which events are posted.
	 * @param surfaceTexture SurfaceTexture to reuse.
	 */
	void createTextureSurface(final Handler handler, Object surfaceTexture)
	{
		// Only one texture view is kept; the old one is removed, not reused.
		if (mediaCodecTextureView != null)
    	{
    		removeView(mediaCodecTextureView);
    	}
		
		final AspectTextureView tv = new AspectTextureView(context);
		
		// Reuse the given SurfaceTexture
		if (surfaceTexture != null)
		{
			tv.setSurfaceTexture((SurfaceTexture) surfaceTexture);
		}
		
		tv.setSurfaceTextureListener(new SurfaceTextureHandler(LVSurfaceView.this, handler));
		
		// If the SurfaceTexture is already available, dispatch it manually
		if (tv.isAvailable() && this.surfaceTexture == null)
		{
			// Once a texture has been stored, an already available view does not dispatch again.
			dispatchSurfaceTexture(handler, tv.getSurfaceTexture());
		}
		
		LayoutParams params = (LayoutParams) generateDefaultLayoutParams();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;
		
		tv.setLayoutParams(params);
		
		tv.setScaleX(1.00001f);
		
		// Index 0 puts the texture view ahead of the subtitle and info views, which are appended
		// at the end.
		addView(tv, 0);
		// Assigned before updateVideoSize, which reads this field to size the new view.
		this.mediaCodecTextureView = tv;
		
		// Apply the current sizes to the new texture view
		updateVideoSize();
		remeasure();
	}
	
	/**
	 * Change the display mode of the current surface according to the media player backend.
	 * @param displayMode Display mode to apply.
	 * @param videoWidth Video width (used to calculate padding to adapt to the needed display mode).
	 * @param videoHeight Video height (used to calculate padding to adapt to the needed display mode).
	 */
	public void changeDisplayMode(int displayMode, int videoWidth, int videoHeight)
	{
		this.displayMode = displayMode;
		this.videoHeight = videoHeight;
		this.videoWidth = videoWidth;
		
		// Only one backend receives the mode: amlogic wins over the texture view, which wins over
		// the MediaCodec surface view.
		if (amlogicSurfaceView != null)
		{
			// Amlogic device (defined only on amlogic devices)
			amlogicSurfaceView.applyPixelAspectRatio(pixelAspectRatio);
			amlogicSurfaceView.applyDisplayMode(displayMode, videoWidth, videoHeight);
		}
		else if (mediaCodecTextureView != null)
		{
			// MediaCodec texture view backend
			((AspectTextureView) mediaCodecTextureView).setVideoPixelAspectRatio(pixelAspectRatio);
			((AspectTextureView) mediaCodecTextureView).changeDisplayMode(displayMode, videoWidth, videoHeight);
			
			updateHandler.sendMessage(Message.obtain(null, null));
		}
		else if (mediaCodecSurfaceView != null)
		{
			// MediaCodec surface view backend
			mediaCodecSurfaceView.setPixelAspectRatio(pixelAspectRatio);
			// The ratio is set first because changeDisplayMode computes the padding from it.
			mediaCodecSurfaceView.changeDisplayMode(displayMode, videoWidth, videoHeight);
			
			updateHandler.sendMessage(Message.obtain(null, null));
		}
		
		// Adjust the subtitle layout
		recalculateLayout();
	}
	
	/**
	 * Called when the surface of the MediaCodec surface view is destroyed. The player finds that
	 * surface invalid by itself (isSurfaceReady), so nothing is released here.
	 */
	static void handleSurfaceDestroyed(LVSurfaceView view)
	{
		Logger.log(view.logTag, "MediaCodec surface destroyed");
	}
	
	/**
	 * Remove all displayed subtitles and clear the subtitles type map.
	 */
	public final void clearAllSubtitles()
	{
		if (subtitleView != null)
		{
			subtitleView.clearSubtitles();
			subtitleView.setVisibility(View.GONE);
		}
		
		if (subtitleTextView != null)
		{
			subtitleTextView.setVisibility(View.GONE);
		}
		
		if (subtitleImageView != null)
		{
			subtitleImageView.setVisibility(View.GONE);
		}
		
		// Clear all subtitles type
		if (subtitleTypes != null)
		{
			// After clearing, a removal event for an earlier track finds no type and only removes
			// the key.
			subtitleTypes.clear();
		}
	}
	
	/**
	 * Create a surface player of the specified type: GLSurfaceView, AspectTextureView, SurfaceView.
	 * @param surfaceType The type of surface to create depending on the selected backend.
	 * @param handler The handler used for message dispatching.
	 */
	void createSurfacePlayer(int surfaceType, Handler handler)
	{
		LayoutParams params = (LayoutParams) generateDefaultLayoutParams();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;
		
		// Surface type 6: amlogic
		if (LVLibraryLoader.isAmlogicSupported() && 6 == surfaceType)
		{
			if (amlogicSurfaceView == null)
			{
				// Reached only when LVLibraryLoader.isAmlogicSupported() is true. Otherwise a type 6 request
				// creates no backend view and leaves only the OpenGL one.
				amlogicSurfaceView = new LVSurfaceViewAmlogic(context, attributes);
				amlogicSurfaceView.setLayoutParams(params);
				addView(amlogicSurfaceView, 0);
			}
		}
		// Surface type 1: MediaCodec texture view
		else if (1 == surfaceType)
		{
			if (mediaCodecTextureView == null)
			{
				// Each backend view is created once; later calls with the same type keep the
				// existing one.
				createTextureSurface(handler, null);
			}
		}
		// Surface type 7: MediaCodec surface view
		else if (7 == surfaceType)
		{
			if (mediaCodecSurfaceView == null)
			{
				if (mediaCodecSurfaceView == null)
				{
					mediaCodecSurfaceView = new LVSurfaceViewMediaCodec(context, attributes);
					// Starts hidden at 2x1; reconfigureSurfaceLayouts with type 7 shows it.
					hideView(mediaCodecSurfaceView);
					
					// Handle SurfaceView surface created and destroyed
					mediaCodecSurfaceView.getHolder().addCallback(new SurfaceLifecycleCallback(LVSurfaceView.this, handler));
					mediaCodecSurfaceView.setPixelAspectRatio(pixelAspectRatio);
					// Sized right away since the view only pads itself once it knows the view
					// size.
					mediaCodecSurfaceView.setViewSize(Math.min(screenWidth, getWidth()), Math.min(screenHeight, getHeight()));
					
					// Add at the bottom of the view stack
					addView(mediaCodecSurfaceView, 0);
					remeasure();
				}
			}
		}
		
		// The OpenGL surface is always created
		if (glSurfaceView == null)
		{
			glSurfaceView = new LVSurfaceViewOpenGL(context, attributes);
			glSurfaceView.setLayoutParams(params);
			// Added last at index 0, so it becomes the first child, ahead of any backend view
			// created above.
			addView(glSurfaceView, 0);
		}
		
		// Runs on the UI thread after the current message, once the new children are attached.
		post(new SurfaceRunnable(LVSurfaceView.this));
		
		// Apply the secure flag to the surfaces
		setSecure(secure);
	}
	
	/**
	 * Disable player surfaces if visible.
	 */
	void disableSurface()
	{
		if (mediaCodecTextureView != null)
		{
			// The texture view is removed outright, so the next createTextureSurface builds a new
			// one; the MediaCodec surface view is kept.
			removeView(mediaCodecTextureView);
			mediaCodecTextureView = null;
		}
		
		// This also hides and pauses the OpenGL surface.
		setActive(false);
	}
	
	/**
	 * Return the GLSurface view instance when having an OpenGL surface.
	 * @return LVSurfaceViewOpenGL the GLSurfaceView instance created to render the application.
	 */
	public LVSurfaceViewOpenGL getGLSurfaceView()
	{
		return glSurfaceView;
	}
	
	/**
	 * Getter of the SufaceView holder. Needed to be visible publicly for player set up.
	 * @return SurfaceHolder SurfaceHolder used fir the SurfaceView creation and destruction callbacks.
	 */
	public SurfaceHolder getHolder()
	{
		// This is the holder of the hidden main SurfaceView created in init, never of a backend
		// view.
		return (surfaceView != null) ? surfaceView.getHolder() : null;
	}
	
	/**
	 * Return the mediaCodeSurfaceView when having a player surface.
	 * @return LVSurfaceViewMediaCodec The SurfaceView instance created to render the application.
	 */
	public LVSurfaceViewMediaCodec getMediaCodecSurfaceView()
	{
		return mediaCodecSurfaceView;
	}
	
	/**
	 * Return the mediaCodecTextureView when having a player surface.
	 * @return View The TextureView instance created to render the application.
	 */
	public View getMediaCodecTextureView()
	{
		return mediaCodecTextureView;
	}
	
	/**
	 * Set on the back the background SurfaceView and hide all the other ones.
	 */
	void hidePlayerLayouts()
	{
		// Acts only while the background view exists; the texture and amlogic views are not hidden
		// here.
		if (backgroundSurfaceView != null)
		{
			backgroundSurfaceView.setVisibility(View.VISIBLE);
			
			if (glSurfaceView != null)
			{
				hideView(glSurfaceView);
			}
			
			if (mediaCodecSurfaceView != null)
			{
				hideView(mediaCodecSurfaceView);
			}
		}
	}
	
	/**
	 * Return on or false if the selected video backend is the amlogic surface one or not.
	 * @return True if the amlogic surface view is selected, false otherwise. 
	 */
	public boolean isAmlogicSurfaceViewSelected()
	{
		return (amlogicSurfaceView != null);
	}
	
	/**
	 * Return true is the surface has been attached to the window and yet not detached. It also handles the
	 * case when the OpenGL surface is not valid.
	 * @return True if the surface is valid, false otherwise.
	 */
	public boolean isSurfaceValid()
	{
		// With an OpenGL view both its validity and the window attachment must hold; without one
		// only attachment counts.
		return (glSurfaceView != null) ? (glSurfaceView.stillValid() && attachedToWindow) : attachedToWindow;
	}
	
	/**
	 * Lifecycle hook, does nothing.
	 */
	public void onCreate()
	{
		
	}
	
	/**
	 * Lifecycle hook, does nothing.
	 */
	public void onDestroy()
	{
		
	}

	/**
	 * Called when the view is attached to its window.
	 */
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		attachedToWindow = true;
	}
	
	/**
	 * Called when the configuration (e.g. the orientation) changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		// Update the screen metrics before resizing the video
		updateScreenMetrics();
		
		// updateScreenMetrics also re-runs the subtitle layout.
		updateVideoSize();
	}
	
	/**
	 * Called when the view is detached from its window.
	 */
	@Override
	protected void onDetachedFromWindow()
	{
		// Cleared before super, so isSurfaceValid already reports false while the children are
		// torn down.
		attachedToWindow = false;
		super.onDetachedFromWindow();
	}
	
	/**
	 * Activity lifecycle method called when the activity goes to pause.
	 */
	public void onPause()
	{
		if (amlogicSurfaceView != null)
		{
			LVSurfaceViewAmlogic.activityPaused();
		}
		
		if (glSurfaceView != null)
		{
			glSurfaceView.onPause();
		}
		
		if (mediaCodecSurfaceView != null)
		{
			LVSurfaceViewMediaCodec.onPause();
		}
	}
	
	/**
	 * Activity lifecycle method called when the activity goes to resume.
	 */
	public void onResume()
	{
		if (amlogicSurfaceView != null)
		{
			LVSurfaceViewAmlogic.activityResumed(); 
		}
		
		// The active check keeps an OpenGL surface paused by setActive(false) from resuming while
		// hidden.
		if (glSurfaceView != null && active)
		{
			glSurfaceView.onResume();
		}
		
		if (mediaCodecSurfaceView != null)
		{
			LVSurfaceViewMediaCodec.onResume();
		}
	}
	
	/**
	 * Callback fired when the size of the view changes.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// The backend view sizes and the subtitle layout follow the new size.
		updateVideoSize();
		recalculateLayout();
	}
	
	/**
	 * Display or remove a subtitle using the TextView, the web view or the image view depending on its type.
	 * @param event 2100 to display the subtitle, 2200 to remove it.
	 * @param subtitleTrackIdx Index of the subtitle track.
	 * @param subtitle The subtitle to display, or null to hide all subtitle views.
	 */
	@SuppressWarnings("boxing")
	public final void processSubtitleEvent(int event, int subtitleTrackIdx, LVSubtitle subtitle)
	{
		// The first event lazily creates the subtitle views and the type map, keeping the
		// current displayMode and pixelAspectRatio.
		if (subtitleView == null)
		{
			// Do some initialization here
			
			// Map of subtitle track index to subtitle type
			subtitleTypes = new HashMap(0);
			
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
			
			if (subtitleView == null)
			{
				subtitleView = new SubtitleWebView(context);
				
				addView(subtitleView, params);
				
				// The view is not clickable and not focusable so it should not interfere with normal user-system interactions
				subtitleView.setClickable(false);
				subtitleView.setFocusable(false);
				subtitleView.setEnabled(false);
				// Fully transparent so the video shows through.
				subtitleView.setBackgroundColor(0x00000000);
				subtitleView.clearFocus();
				
				subtitleView.setVisibility(View.GONE);
			}
			
			if (subtitleTextView == null)
			{
				subtitleTextView = new TextView(context);
				subtitleTextView.setVisibility(View.GONE);
				addView(subtitleTextView);
			}
			
			// The subtitle image view sticks to the bottom of the enclosing view
			if (subtitleImageView == null)
			{
				params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				params.width = LayoutParams.MATCH_PARENT;
				params.height = LayoutParams.WRAP_CONTENT;
				
				subtitleImageView = new ImageView(context);
				subtitleImageView.setVisibility(View.GONE);
				subtitleImageView.setImageBitmap(null);
				subtitleImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				
				addView(subtitleImageView, params);
			}
			
			// Lay out the new subtitle views
			recalculateLayout();
		}
		
		// Event 2100: display a subtitle
		if (LVMediaPlayer.MEDIA_INFO_SUBTITLE_BEGIN == event)
		{
			if (subtitle != null)
			{
				// Recorded before rendering, and even if the bitmap is rejected below, so a later
				// 2200 event knows which view to clear. A new subtitle on the same track replaces
				// the stored type.
				subtitleTypes.put(subtitleTrackIdx, subtitle.getType());
				
				// Type 2: rendered in the TextView
				if (subtitle.getType() == 2)
				{
					SubtitleRenderer.render(subtitle, subtitleTextView);
					
					subtitleView.setVisibility(View.GONE);
					subtitleImageView.setVisibility(View.GONE);
					subtitleTextView.setVisibility(View.VISIBLE);
				}
				// Type 5: rendered as a bitmap
				else if (5 == subtitle.getType())
				{
					if (subtitleBitmap != null)
					{
						// The previous bitmap is recycled even when the new data is rejected
						// below.
						subtitleBitmap.recycle();
						subtitleBitmap = null;
					}
					
					// Create the bitmap to be drawn at a width and height specified in the settings
					int settingsWidth = subtitle.getSettingsAttributes().getPositionX2() - subtitle.getSettingsAttributes().getPositionX1();
					int settingsHeight = subtitle.getSettingsAttributes().getPositionY2() - subtitle.getSettingsAttributes().getPositionY1();
					byte[] rawPixels = subtitle.getRAWText();
					
					// The raw data must hold four bytes for every pixel of the bitmap
					if (settingsWidth <= 0 || settingsHeight <= 0 || rawPixels == null
							|| rawPixels.length / 4 / settingsWidth < settingsHeight)
					{
						// Integer division avoids overflowing width * height * 4. Example: a
						// 100x20 area needs 8000 bytes; 7999 bytes give 7999 / 4 / 100 = 19, which
						// is below 20, so the subtitle is hidden.
						subtitleImageView.setVisibility(View.GONE);
						return;
					}
					
					// ARGB_8888 uses four bytes per pixel, matching the check above;
					// copyPixelsFromBuffer throws if the buffer holds fewer bytes.
					subtitleBitmap = Bitmap.createBitmap(settingsWidth, settingsHeight, Bitmap.Config.ARGB_8888);
					
					// This is a pixel count, not bytes: a 100x20 area gives 2000 pixels covering
					// 8000 bytes.
					int byteSize = settingsWidth * settingsHeight;
					// wrap shares the subtitle's own array, so the zeroing below changes the
					// getRAWText() data in place. clear() is called through Buffer, which binds to
					// the method every runtime has rather than the newer ByteBuffer override.
					ByteBuffer subtitleByteBuffer = ByteBuffer.wrap(rawPixels);
					((Buffer) subtitleByteBuffer).clear();
					
					for (int i = 0; i < byteSize; i++)
					{
						// Clear the other three bytes of each pixel whose first byte is zero
						if (subtitleByteBuffer.get(i * 4) == 0)
						{
							// Example: bytes 00 7F 3C 10 become 00 00 00 00; pixels with a
							// non-zero first byte are kept as they are.
							subtitleByteBuffer.put((i * 4) + 1, (byte) 0);
							subtitleByteBuffer.put((i * 4) + 2, (byte) 0);
							subtitleByteBuffer.put((i * 4) + 3, (byte) 0);
						}
					}
					
					// Create the final bitmap from the buffer for being drawn
					subtitleBitmap.copyPixelsFromBuffer(subtitleByteBuffer);
					
					// Scale the image view height to the bitmap aspect ratio
		            int newHeight = (int) (settingsHeight * ((double) subtitleImageView.getWidth() / (double) settingsWidth));
		            // The height follows the bitmap ratio at the view's current width, e.g. a
		            // 720x60 bitmap in a 1440-wide view gives 120. Before layout the width is 0,
		            // and so is the height.
		            ViewGroup.LayoutParams layoutParams = subtitleImageView.getLayoutParams();
		            layoutParams.height = newHeight;
		            subtitleImageView.setLayoutParams(layoutParams);
		            
					subtitleImageView.setImageBitmap(subtitleBitmap);
					
					subtitleTextView.setVisibility(View.GONE);
					subtitleView.setVisibility(View.GONE);
					subtitleImageView.setVisibility(View.VISIBLE);
				}
				else
				{
					SubtitleHtml html = SubtitleRenderer.toHtml(subtitle);
					subtitleView.addSubtitle(subtitleTrackIdx, html);
					
					subtitleTextView.setVisibility(View.GONE);
					subtitleImageView.setVisibility(View.GONE);
					subtitleView.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				// A null subtitle hides all three views but leaves the type map unchanged.
				subtitleTextView.setVisibility(View.GONE);
				subtitleView.setVisibility(View.GONE);
				subtitleImageView.setVisibility(View.GONE);
			}
		}
		// Event 2200: remove a subtitle
		else if (LVMediaPlayer.MEDIA_INFO_SUBTITLE_END == event)
		{
			// The map is never null here since the first event creates it; an unknown track just
			// falls through to the removal.
			Integer subTypeInteger = (Integer) subtitleTypes.get(subtitleTrackIdx);
			
			if (subTypeInteger != null)
			{
				if (2 == subTypeInteger.intValue())
				{
					subtitleTextView.setVisibility(View.GONE);
				}
				else if (5 == subTypeInteger.intValue())
				{
					subtitleImageView.setVisibility(View.GONE);
					
					if (subtitleBitmap != null)
					{
						subtitleBitmap.recycle();
						subtitleBitmap = null;
					}
				}
				else
				{
					subtitleView.removeSubtitle(subtitleTrackIdx);
				}
			}
			
			subtitleTypes.remove(subtitleTrackIdx);
		}
	}
	
	/**
	 * Replace the OpenGL surface with a new one whose surface events are forwarded to the handler.
	 */
	final void rebuildGLRendering(Handler handler)
    {
		// Nothing to do without a handler
		if (handler != null)
		{
			// Remove the previous OpenGL rendering surface before creating a new one
	    	if (glSurfaceView != null)
	    	{
	    		removeView(glSurfaceView);
	    	}
	    	
	    	glSurfaceView = null;
	    	
	    	// Create a new OpenGL surface
	    	glSurfaceView = new LVSurfaceViewOpenGL(context, attributes);
	    	// Only this rebuilt view forwards surface events to the handler; the one from
	    	// createSurfacePlayer gets no holder callback.
	    	glSurfaceView.getHolder().addCallback(new SurfaceCreatedCallback(LVSurfaceView.this, handler));
	    	
	    	LayoutParams params = (LayoutParams) generateDefaultLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.MATCH_PARENT;
			
			// Index 0 again makes it the first child.
			addView(glSurfaceView, 0, params);
			remeasure();
	    	
			// Reapply the secure flag to the new surface
			setSecure(secure);
		}
    }
	
	/**
	 * Show/hide the different surface view according the to the selected backend.
	 * @param surfaceType The type of surface currently active for rendering.
	 */
	void reconfigureSurfaceLayouts(final int surfaceType)
	{
		// An exception skips the remaining steps, including the posted SurfaceRunnable.
		try
        {
			// True when no player surface is shown, so the OpenGL surface is used instead
			boolean useOpenGL = false;
			
			// Surface type 1: MediaCodec texture view
			if (1 == surfaceType)
	    	{
				if (mediaCodecTextureView != null)
				{
					mediaCodecTextureView.setVisibility(View.VISIBLE);
				}
				else
				{
					// A requested backend whose view was never created falls back to OpenGL.
					useOpenGL = true;
				}
	    	}
			// Surface type 7: MediaCodec surface view
			else if (7 == surfaceType)
			{
				if (mediaCodecSurfaceView != null)
				{
					showView(mediaCodecSurfaceView);
				}
				else
				{
					useOpenGL = true;
				}
			}
			// Surface type 6: amlogic
			else if (6 == surfaceType && amlogicSurfaceView != null)
			{
				// Type 6 without an amlogic view also falls back to OpenGL.
				amlogicSurfaceView.setVisibility(View.VISIBLE);
			}
			else
			{
				useOpenGL = true;
			}
			
			if (backgroundSurfaceView != null)
			{
				// The background is hidden once a backend is chosen; hidePlayerLayouts shows it
				// again.
				backgroundSurfaceView.setVisibility(View.INVISIBLE);
			}
			
    		// True shows OpenGL and hides both MediaCodec views; false hides and pauses OpenGL,
    		// leaving the backend just shown.
    		setActive(useOpenGL);
			
    		post(new SurfaceRunnable(LVSurfaceView.this));
        }
		catch (Exception e)
		{
		    // Layout errors are ignored.
		}
	}
	
	/**
	 * In case we need to change the background of the main surface view.
	 */
	@Override
	public void setBackground(Drawable drawable)
	{
		// super is not called, so this layout's own background never changes; only the backend and
		// OpenGL views receive the drawable.
		if (amlogicSurfaceView != null)
		{
			amlogicSurfaceView.setBackground(drawable);
		}
		
		if (mediaCodecSurfaceView != null)
		{
			mediaCodecSurfaceView.setBackgroundDrawable(drawable);
		}
		
		if (glSurfaceView != null)
    	{
    		glSurfaceView.setBackgroundDrawable(drawable);
    	}
	}
	
	/**
	 * Enable or disable finger printing by drawing the specified bitmap on top of the activities.
	 * @param fingerprintBitmapBuffer Bitmap in ByteBuffer format to draw on top of the application.
	 */
	void setFingerprintBitmap(ByteBuffer fingerprintBitmapBuffer, int width, int height, int topScreenPercentHeight, int leftScreenPerWidth)
	{
		// Destroy previous ImageView used for finger printing
		if (fingerprintView != null)
    	{
    		// Always removed first, so a null buffer simply turns the fingerprint off.
    		removeView(fingerprintView);
    		fingerprintView = null;
    	}
		
		// Set up the new bitmap to be displayed
		if (fingerprintBitmapBuffer != null)
		{
			// Sizes are in density-independent units: 100x50 at density 2.0 becomes a 200x100
			// view.
			int scaledWidth = Math.round(width * screenDensity);
	    	int scaledHeight = Math.round(height * screenDensity);
			
	    	fingerprintView = new ImageView(context);
	    	fingerprintView.setImageBitmap(null);
	    	LayoutParams finParams = (LayoutParams) generateDefaultLayoutParams();
	        finParams.width = scaledWidth;
	        finParams.height = scaledHeight;
	        // Margins are percentages of the current size, e.g. 25 on a 1080-high view gives 270
	        // px; before layout both are 0.
	        finParams.topMargin = ((getHeight() * topScreenPercentHeight) / 100);
			finParams.leftMargin = ((getWidth() * leftScreenPerWidth) / 100);
			addView(fingerprintView, finParams);
			
			// The bitmap keeps the unscaled size. The buffer must hold width * height * 4 bytes
			// from its position, or copyPixelsFromBuffer throws.
			fingerprintBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			fingerprintBitmap.copyPixelsFromBuffer(fingerprintBitmapBuffer);
			
			fingerprintView.setImageBitmap(fingerprintBitmap);
		}
	}
	
	/**
	 * Mark the surfaces and the window as secure or not.
	 * @param enable True to mark them secure (prevents screen capture), false otherwise.
	 */
	public void setSecure(boolean enable)
    {
		// Surface flags are set only from API 17, and never when the release string is exactly
		// "4.2". The window flag below is applied on every version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !Build.VERSION.RELEASE.equals("4.2"))
		{
			if (amlogicSurfaceView != null)
	    	{
				amlogicSurfaceView.setSecure(enable);
	    	}
			
			if (glSurfaceView != null)
	    	{
	    		glSurfaceView.setSecure(enable);
	    	}
			
			if (mediaCodecSurfaceView != null)
	    	{
				mediaCodecSurfaceView.setSecure(enable);
	    	}
		}
    	
		// Block or allow screen capture of the window
		try
    	{
    		// This only takes effect when the context is an Activity.
    		if (enable)
    		{
    			((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    		}
    		else
    		{
    			((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    		}
    	}
    	catch (ClassCastException cce)
    	{
    		// The context is not an Activity.
    	}
		
		// Local caching of the value
		this.secure = enable;
    }

	/**
	 * Apply custom CSS styling to the subtitles.
	 */
	public void setSubtitleCustomCSSStyling(String customCSSStyling)
	{
		if (subtitleView != null)
		{
			subtitleView.setCustomStyle(customCSSStyling);
		}
	}
	
	/**
	 * Setter for the UI on top (subtitle on top) option.
	 * @param uiOnTop True if the subtitles should be displayed on top (in black bars top), false to reset to the default (displayed in black bars bottom).
	 */
	public void setUIOnTop(boolean uiOnTop)
	{
		// Stored even before the subtitle view exists, so recalculateLayout applies it later.
		this.uiOnTop = uiOnTop;
		
		if (subtitleView != null)
		{
			// Display on top only when the top offset is small
			if (uiOnTop == true && topOffset < 50)
			{
				// With a 60 px letterbox bar uiOnTop is ignored and setUiOnTop(false) is used; a
				// 40 px bar lets the subtitles move up.
				subtitleView.setUiOnTop(true);
			}
			else
			{
				subtitleView.setUiOnTop(false);
			}
		}
	}
	
	/**
	 * Sets the PAR (pixel aspect ratio) used to display the video.
	 * @param videoPixelAspectRatio Pixel aspect ratio of the video.
	 */
	void setVideoPixelAspectRatio(float videoPixelAspectRatio)
	{
		// Only stored here; backend views pick it up at the next updateVideoSize or
		// changeDisplayMode.
		pixelAspectRatio = videoPixelAspectRatio;
		
		// Adapt the subtitle layout to the new ratio
		recalculateLayout();
	}
	
	/**
	 * Sets the video size used to lay out the subtitles.
	 * @param videoWidth Width of the video.
	 * @param videoHeight Height of the video.
	 */
	public final void setVideoSize(int videoWidth, int videoHeight)
	{
		// This affects only the subtitle layout; backend views keep their padding until
		// changeDisplayMode.
		this.videoHeight = videoHeight;
		this.videoWidth = videoWidth;
		
		recalculateLayout();
	}
	
	/**
	 * Used to update and display the player information in the top left corner.
	 * @param playerInfoStr Video information to be printed in the top left corner.
	 */
	void showPlayerInfoMethod(String playerInfoStr)
	{
		// Destroy previous TextView used to show the player information
		if (playerInfoView != null && playerInfoStr == null)
    	{
    		// A null string removes the view; a non-null one creates it once and afterwards only
    		// replaces its text.
    		removeView(playerInfoView);
    		playerInfoView = null;
    	}
		else if (playerInfoView == null && playerInfoStr != null)
		{
			// Size and margins are fixed when the view is created. E.g. a 1000x500 view at density
			// 2.0 gives 850 * 2 = 1700 by 100 * 2 = 200 px.
			int windowWidth = (getWidth() * 85) / 100;
	    	int windowHeight = (getHeight() * 20) / 100;
	    	
	    	int scaledWidth = Math.round(windowWidth * screenDensity);
	    	int scaledHeight = Math.round(windowHeight * screenDensity);
			
			playerInfoView = new TextView(context);
			LayoutParams finParams = (LayoutParams) generateDefaultLayoutParams();
	        finParams.width = scaledWidth;
	        finParams.height = scaledHeight;
	        finParams.topMargin = (getHeight() * 2 / 100);
			finParams.leftMargin = (getWidth() * 2 / 100);
			playerInfoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			playerInfoView.setTextColor(Color.WHITE);
			playerInfoView.setShadowLayer(1, 0, 0, Color.BLACK);
			
			addView(playerInfoView, finParams);
		}
		
		if (playerInfoStr != null)
		{
			// The view exists here, since a non-null string always leaves one in place.
			playerInfoView.setText(playerInfoStr);
		}
	}

	/**
	 * For debugging purpose only.
	 */
	@Override
	public String toString()
	{
		return logTag + " - super=" + super.toString();
	}
}
