package com.lormeno.twintv.ui.views.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lormeno.twintv.vini.R;

/**
 * A RelativeLayout that, while it has no background, renders R.drawable.background once at its
 * current size into a bitmap and uses that bitmap as its background.
 */
public class MyRelativeLayout extends RelativeLayout
{

    public MyRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Override to draw the children of the ViewGroup. This is the place to add your dispatching
     * logic if you are doing custom layout. Avoid changing state of the tree of Views as it is
     * being laid out, for example changing the visibility of a View that is a child of this one. If
     * you need to make changes to the state of the tree in order to do the layout of the tree, do
     * so in one of the View.onMeasure(int, int) methods of the Views in the tree.
     * 
     * @param canvas The Canvas to which the View is rendered.
     */
    protected void dispatchDraw(Canvas canvas)
    {
        // Waits until layout gives a nonzero size, because createBitmap rejects a zero width or
        // height.
        if (getWidth() > 0 && getHeight() > 0)
        {
            // Runs only once. A later size change keeps the bitmap built at the first size.
            if (getBackground() == null)
            {
                long timeStart = System.currentTimeMillis();
                StyledPaint pfd = new StyledPaint();
                pfd.setDither(true);
                StringBuilder sb0 = new StringBuilder();
                sb0.append("createBitmap: width:")
                   .append(getWidth())
                   .append(" height: ")
                   .append(getHeight());
                // RGB_565 has no alpha channel and uses 2 bytes per pixel. Example: 1920x1080 is
                // about 4 MB.
                Bitmap bm = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
                Canvas c = new Canvas(bm);
                // The cast requires the background resource to be a bitmap drawable.
                BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.background);
                drawable.setBounds(new Rect(0, 0, getWidth(), getHeight()));
                drawable.draw(c);
                setBackgroundDrawable(new BitmapDrawable(bm));
                StringBuilder sb1 = new StringBuilder();
                sb1.append("MyRelativeLayout.setBackground STARTUP took ").append(System.currentTimeMillis() - timeStart).append(" ms.");
            }
        }
        
        super.dispatchDraw(canvas);
    }

    /**
     * Manually render this view (and all of its children) to the given Canvas. The view must have
     * already done a full layout before this function is called.
     * 
     * @param canvas The Canvas to which the View is rendered.
     */
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
    }

    /**
     * Detach the view from its parent window.
     */
    protected void onDetachedFromWindow()
    {
        if (getBackground() != null)
        {
            // Unhooks the drawable so it no longer calls back into this detached view.
            getBackground().setCallback(null);
        }
        super.onDetachedFromWindow();
    }
}
