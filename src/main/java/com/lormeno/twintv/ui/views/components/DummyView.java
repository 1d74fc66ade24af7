/*
 * Plain View subclass that adds no drawing or measuring of its own.
 */
package com.lormeno.twintv.ui.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Empty spacer: takes the room its layout params give it and draws nothing (view_hlistcatalog's
 * dummy_left and dummy_right beside the item row).
 */
public class DummyView extends View {

    /**
     * The two-argument constructor is the one layout inflation calls.
     */
    public DummyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
