/*
 * Robolectric test that feeds an LVSurfaceView a text subtitle and then its end event, and checks
 * the JavaScript URLs loaded into its SubtitleWebView child.
 */
package com.drataza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.drataza.lvmediaplayer.LVSubtitle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LVSurfaceViewSubtitleTest {
    /** A text subtitle goes into the subtitle web page, and its end event takes it out. */
    @Test
    public void textSubtitleIsShownThenRemoved() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LVSurfaceView view = new LVSurfaceView(activity);

        view.processSubtitleEvent(2100, 3, new LVSubtitle("It's <i>late</i>\nGo home"));
        SubtitleWebView page = null;
        // The subtitle page is found among the view's children by its type.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof SubtitleWebView) {
                page = (SubtitleWebView) view.getChildAt(i);
            }
        }
        // The apostrophe is escaped for the JavaScript string, the newline becomes <br>, the
        // inline tag is kept and the class is text-sub text-srt.
        assertEquals("javascript:newSubtitle('3', 'It\\'s <i>late</i><br>Go home', '', 'text-sub text-srt')",
                shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.getVisibility());

        // A null subtitle with the same id 3 is the end event and removes subtitle 3.
        view.processSubtitleEvent(2200, 3, null);
        assertEquals("javascript:removeSubtitle(3)", shadowOf(page).getLastLoadedUrl());
    }
}
