/*
 * A GLSurfaceView whose OpenGL ES 2 renderer only sets the viewport and clears to opaque black.
 * The valid flag turns true on the GL thread when a surface is created and false on the UI thread
 * when it is destroyed, which is also when the registered handler is told.
 */
package com.drataza;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.drataza.lvmediaplayer.RendererDeletedHandler;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL surface of the player, used by the software decoder. It stays black until the engine
 * draws to it, and tells its listener when its GL context is gone.
 */
public class LVSurfaceViewOpenGL extends GLSurfaceView
{
	private RendererDeletedHandler rendererDeletedListener = null;
	/**
	 * Volatile because it is written on the GL thread and the UI thread and read by callers of
	 * stillValid.
	 */
	private volatile boolean valid = true;

	public LVSurfaceViewOpenGL(Context context, AttributeSet attributes)
	{
		super(context, attributes);
		// This must come before setRenderer, and setRenderMode after it, or GLSurfaceView throws.
		setEGLContextClientVersion(2);
		setRenderer(new GLSurfaceView.Renderer()
		{
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config)
			{
				valid = true;
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height)
			{
				GLES20.glViewport(0, 0, width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl)
			{
				GLES20.glClearColor(0f, 0f, 0f, 1f);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			}
		});
		// Frames are drawn only on requestRender or a surface change, not continuously.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	/**
	 * @return False once the GL surface of this view has been destroyed.
	 */
	public boolean stillValid()
	{
		return valid;
	}

	public void setRendererDeletedListener(RendererDeletedHandler listener)
	{
		rendererDeletedListener = listener;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		super.surfaceDestroyed(holder);
		valid = false;
		if (rendererDeletedListener != null)
		{
			rendererDeletedListener.onRendererDeleted();
		}
	}
}
