package com.drataza;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Surface view used when decoding with MediaCodec. It pads itself to apply the display mode.
 */
public class LVSurfaceViewMediaCodec extends SurfaceView
{
	private static String logTag = "LVSurfaceViewMediaCodec";
	
	/**
	 * Width and height of the enclosing view, used to compute the padding.
	 */
	private int viewWidth = 0;
	private int viewHeight = 0;
	
	/**
	 * Pixel padding used for the layout of the video.
	 */
	private int paddingBottom = 0;
	private int paddingTop = 0;
	private int paddingLeft = 0;
	private int paddingRight = 0;
	
	/**
	 * Width and height of the incoming video to be decoded by the mediacodec backend.
	 */
	private int videoWidth = -1;
	/**
	 * -1 makes changeDisplayMode return early, so calling setViewSize before any video size leaves
	 * the padding at 0.
	 */
	private int videoHeight = -1;
	
	/**
	 * Pixel aspect ratio used to display properly the video.
	 */
	private float pixelAspectRatio = 1.0f;
	
	/**
	 * Display mode used to compute the padding.
	 */
	private int displayMode = 0;
	
	public LVSurfaceViewMediaCodec(Context context, AttributeSet attributes)
	{
		super(context, attributes);
	}
	
	public static void onResume()
	{
		
	}
	
	public static void onPause()
	{
		
	}
	
	/**
	 * Getter for the padding required to render the MediaPlayer video.
	 * @return int The bottom padding to apply to the SurfaceView.
	 */
	@SuppressWarnings("javadoc")
	protected final int getBottomPadding()
	{
		return paddingBottom;
	}
	
	protected final void setPixelAspectRatio(float pixelAspectRatio)
	{
		this.pixelAspectRatio = pixelAspectRatio;
	}
	
	/**
	 * Set the view size and reapply the display mode so that we put the right padding to the MediaCodec player.
	 * @param viewWidth Width of the LVSurfaceView holding the SurfaceView.
	 * @param viewHeight Height of the LVSurfaceView holding the SurfaceView.
	 */
	protected final void setViewSize(int viewWidth, int viewHeight)
	{
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		
		// Re-runs with the stored values; until a real video size is stored this only logs.
		changeDisplayMode(this.displayMode, this.videoWidth, this.videoHeight);
	}
	
	/**
	 * Apply the display mode by padding this surface view.
	 * @param displayMode Display mode to set.
	 * @param videoWidth Width of the incoming stream frames.
	 * @param videoHeight Height of the incoming stream frames.
	 */
	protected final void changeDisplayMode(int displayMode, int videoWidth, int videoHeight)
	{
		Logger.logWarningWithArgs(logTag, "changeDisplayMode START mode=" + displayMode + ", videoWidth=" + videoWidth + ", videoHeight=" + videoHeight
				+ ", mWidth=" + viewWidth + ", mHeight=" + viewHeight + ", mVideoPixelAspectRatio =" + pixelAspectRatio, new Object[0]);
		
		if (videoWidth <= 0 || videoHeight <= 0)
		{
			return;
		}
		
		// A negative mode keeps the previous one, so callers can update only the video size.
		if (displayMode >= 0)
		{
			this.displayMode = displayMode;
		}
		
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
		
		// Adjust the display mode (padding of the surface view)
		int videoRealWith = (int) (this.videoWidth * pixelAspectRatio);
		
		switch (this.displayMode)
		{
			case 0:
				// View wider than the video: pad left and right, otherwise top and bottom.
				if ((viewWidth * this.videoHeight) > (viewHeight * videoRealWith))
				{
					paddingTop = 0;
					paddingBottom = paddingTop;
					int width = (videoRealWith * viewHeight / this.videoHeight);
					paddingLeft = ((viewWidth - width) / 2);
					paddingRight = paddingLeft;
				}
				else
				{
					paddingTop = ((viewHeight - (viewWidth * this.videoHeight / videoRealWith)) / 2);
					paddingBottom = paddingTop;
					paddingLeft = 0;
					paddingRight = paddingLeft;
				}
				break;

			case 2:
				// Fill the view: the padding becomes negative on the side where the video overflows.
				if ((viewHeight * videoRealWith) > (viewWidth * this.videoHeight))
				{
					// Fill mode pads the other way, so the padding turns negative and the video
					// overflows the view. Same example: top and bottom each become (1080 - 1440) /
					// 2 = -180.
					paddingTop = 0;
					paddingBottom = paddingTop;
					paddingLeft = (int) (viewWidth - (double) videoRealWith * viewHeight / this.videoHeight) / 2;
					paddingRight = paddingLeft;
				}
				else
				{
					paddingTop = (int) (viewHeight - (double) viewWidth * this.videoHeight / videoRealWith) / 2;
					paddingBottom = paddingTop;
					paddingLeft = 0;
					paddingRight = paddingLeft;
				}
				break;

			default:
				// Any other mode clears the padding, stretching the video over the whole view.
				paddingTop = 0;
				paddingBottom = paddingTop;
				paddingLeft = 0;
				paddingRight = paddingLeft;
				break;
		}
		
		setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		
		// Print the final padding
		Logger.log(logTag, "changeDisplayMode END mPaddingTop=" + paddingTop + ", mPaddingBottom=" + paddingBottom + ", mPaddingLeft=" + paddingLeft + ", mPaddingRight=" + paddingRight);
	}
	
	/**
	 * Getter for the padding required to render the MediaPlayer video.
	 * @return int The top padding to apply to the SurfaceView.
	 */
	@SuppressWarnings("javadoc")
	protected final int getTopPadding()
	{
		return paddingTop;
	}
	
	/**
	 * Getter for the padding required to render the MediaPlayer video.
	 * @return int The left padding to apply to the SurfaceView.
	 */
	@SuppressWarnings("javadoc")
	protected final int getLeftPadding()
	{
		return paddingLeft;
	}
	
	/**
	 * Getter for the padding required to render the MediaPlayer video.
	 * @return int The right padding to apply to the SurfaceView.
	 */
	@SuppressWarnings("javadoc")
	protected final int getRightPadding()
	{
		return paddingRight;
	}
}
