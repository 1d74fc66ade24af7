/*
 * Loads the web address held by the current item into a web view and shows the item's name as the
 * page title. The browse path comes from the intent and is popped when the user goes back.
 */
package com.lormeno.twintv.application2;

import android.os.Bundle;
import android.widget.TextView;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.entities.MediaItem2;
import com.lormeno.twintv.data.entities.PlatformValue;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.ui2.views.components.MyWebView;
import com.lormeno.twintv.vini.R;

/**
 * Shows a web page for the current item. The URL is the value of its first child, which must be a
 * PlatformValue.
 */
public class HtmlScreen extends TwinTVBaseActivity {

    /**
     * Static, so it survives between instances and is handed back to takePendingAction with each
     * intent.
     */
    private static BrowsePath screenState = null;

    private MediaItem2 htmlContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AndroidUtility.isViewHandlerNotCreated()) {
            AndroidUtility.restartApplication();
            return;
        }

        screenState = takePendingAction(getIntent(), screenState);
        if (screenState == null) {
            AndroidUtility.restartApplication();
            return;
        }

        setContentView(R.layout.screen_html);

        // The path's leaf must be a MediaItem2 whose first child is a PlatformValue, or the casts
        // fail.
        htmlContent = (MediaItem2) screenState.resolveLeaf();

        MyWebView webview = (MyWebView) findViewById(R.id.webview);
        webview.loadUrl(((PlatformValue) htmlContent.getItems().get(0)).getValue());

        CharSequence htmlTitle = htmlContent.getDisplayName();
        TextView textView = (TextView) findViewById(R.id.page_title);
        textView.setSelected(true);
        textView.setText(htmlTitle);

        loadPanels(savedInstanceState);
        super.styleViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected final void initContent() {
    }

    @Override
    public final BrowsePath getCurrentScreen() {
        return screenState;
    }

    @Override
    public void onBackPressed() {
        // The path is popped before the base back handling, so it no longer includes this page.
        screenState.pop();
        super.onBackPressed();
    }

    @Override
    public final void styleViews() {
        super.styleViews();
    }


}
