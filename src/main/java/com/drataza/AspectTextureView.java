/*
 * Computes view padding so that a video of known size and pixel aspect ratio is fitted inside this
 * TextureView with bars (mode 0), fills it with the overflow cropped (mode 2), or is stretched to
 * the full view (any other mode). setDisplaySize records the view size and re-runs
 * changeDisplayMode with the stored mode and video size. changeDisplayMode stores its inputs,
 * computes four paddings, applies them with setPadding, and the getters return them. The pixel
 * aspect ratio and view size must be set before changeDisplayMode for them to be used, because
 * setting the ratio alone computes nothing.
 */
package com.drataza;

import android.content.Context;
import android.view.TextureView;

public final class AspectTextureView extends TextureView {
    private static String TAG;
    private float mVideoPixelAspectRatio;
    private int mVideoWidth;
    private int displayMode;
    private int mHeight;
    private int mPaddingBottom;
    private int mPaddingLeft;
    private int mPaddingRight;
    private int mPaddingTop;
    private int mVideoHeight;
    private int mWidth;

    static {
        TAG = "LVSurfaceViewMediaCodec";
    }

    public AspectTextureView(Context context) {
        super(context);
        this.mWidth = 0;
        this.mHeight = 0;
        this.mPaddingBottom = 0;
        this.mPaddingTop = 0;
        this.mPaddingLeft = 0;
        this.mPaddingRight = 0;
        // -1 marks the video size as unknown, so a setDisplaySize call before any video arrives
        // fails the positive-size check and changes nothing.
        this.mVideoWidth = -1;
        this.mVideoHeight = -1;
        this.mVideoPixelAspectRatio = 1.0f;
        this.displayMode = 0;
        if (getSurfaceTexture() != null) {
            getSurfaceTexture().detachFromGLContext();
        }
    }

    /**
     * Returns the value from the last successful changeDisplayMode, or 0 if none has run yet.
     */
    protected final int getVideoPaddingBottom() {
        return this.mPaddingBottom;
    }

    /**
     * Only stored; the paddings are not recomputed until the next changeDisplayMode or
     * setDisplaySize call.
     */
    protected final void setVideoPixelAspectRatio(float videoPixelAspectRatio) {
        this.mVideoPixelAspectRatio = videoPixelAspectRatio;
    }

    protected final void setDisplaySize(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
        // Re-applies the current mode and last video size to the new view size.
        changeDisplayMode(this.displayMode, this.mVideoWidth, this.mVideoHeight);
    }

    protected final void changeDisplayMode(int mode, int videoWidth, int videoHeight) {
        Logger.logWarningWithArgs(TAG, new StringBuilder("changeDisplayMode START mode=").append(mode).append(", videoWidth=").append(videoWidth).append(", videoHeight=").append(videoHeight).append(", mWidth=").append(this.mWidth).append(", mHeight=").append(this.mHeight).append(", mVideoPixelAspectRatio =").append(this.mVideoPixelAspectRatio).toString(), new Object[0]);
        // A non-positive video size leaves the mode, video size and paddings exactly as they were.
        if (videoWidth > 0 && videoHeight > 0) {
            // A negative mode keeps the current mode, so callers can resend only a new video size.
            if (mode >= 0) {
                this.displayMode = mode;
            }
            this.mVideoWidth = videoWidth;
            this.mVideoHeight = videoHeight;
            // Widens the stored width by the pixel aspect ratio and truncates it, e.g. 720 × 1.5 =
            // 1080.
            int scaledVideoWidth = (int) (this.mVideoWidth * this.mVideoPixelAspectRatio);
            switch (this.displayMode) {
                case 0:
                    // Fit the whole video inside the view, padding the remaining sides
                    if (this.mWidth * this.mVideoHeight > this.mHeight * scaledVideoWidth) {
                        this.mPaddingTop = 0;
                        this.mPaddingBottom = 0;
                        // The view is relatively wider, so the bars go left and right; e.g. a
                        // 1920×1080 view with 1440×1080 video gives (1920 − 1440·1080/1080)/2 =
                        // 240 on each side.
                        this.mPaddingLeft = (this.mWidth - scaledVideoWidth * this.mHeight / this.mVideoHeight) / 2;
                        this.mPaddingRight = this.mPaddingLeft;
                        break;
                    }
                    // The view is relatively taller; e.g. a 1080×1920 view with 1920×1080 video
                    // gives (1920 − 1080·1080/1920)/2 = (1920 − 607)/2 = 656 top and bottom, with
                    // integer division.
                    this.mPaddingTop = (this.mHeight - this.mWidth * this.mVideoHeight / scaledVideoWidth) / 2;
                    this.mPaddingBottom = this.mPaddingTop;
                    this.mPaddingLeft = 0;
                    this.mPaddingRight = 0;
                    break;
                case 2:
                    // Fill the view; the overflowing sides get negative padding
                    if (this.mHeight * scaledVideoWidth > this.mWidth * this.mVideoHeight) {
                        this.mPaddingTop = 0;
                        this.mPaddingBottom = this.mPaddingTop;
                        // Multiplying in double keeps the product from overflowing int; e.g. a
                        // 1080×1080 view with 1920×1080 video gives (1080 − 1920)/2 = −420, so the
                        // content extends 420 pixels past each side.
                        this.mPaddingLeft = (int) (this.mWidth - (double) scaledVideoWidth * this.mHeight / this.mVideoHeight) / 2;
                        this.mPaddingRight = this.mPaddingLeft;
                        break;
                    }
                    this.mPaddingTop = (int) (this.mHeight - (double) this.mWidth * this.mVideoHeight / scaledVideoWidth) / 2;
                    this.mPaddingBottom = this.mPaddingTop;
                    this.mPaddingLeft = 0;
                    this.mPaddingRight = this.mPaddingLeft;
                    break;
                // Zero padding stretches the video over the whole view regardless of its aspect
                // ratio.
                default:
                    this.mPaddingTop = 0;
                    this.mPaddingBottom = 0;
                    this.mPaddingLeft = 0;
                    this.mPaddingRight = 0;
                    break;
            }
            setPadding(this.mPaddingLeft, this.mPaddingTop, this.mPaddingRight, this.mPaddingBottom);
            Logger.logWarning(TAG, new StringBuilder("changeDisplayMode END mPaddingTop=").append(this.mPaddingTop).append(", mPaddingBottom=").append(this.mPaddingBottom).append(", mPaddingLeft=").append(this.mPaddingLeft).append(", mPaddingRight=").append(this.mPaddingRight).toString());
        }
    }

    protected final int getVideoPaddingTop() {
        return this.mPaddingTop;
    }

    protected final int getVideoPaddingLeft() {
        return this.mPaddingLeft;
    }

    protected final int getVideoPaddingRight() {
        return this.mPaddingRight;
    }
}
