/*
 * Shows subtitles as HTML in a WebView with JavaScript enabled and network loads blocked. The
 * constructor loads an inline page that defines the script functions, and each public method calls
 * one of them through a javascript: URL. customStyle and uiOnTop are kept on the Java side so that
 * SubtitleWebViewClient can send them again once the page has finished loading, which it marks
 * through pageLoaded. Touch and scrolling are turned off so the view acts as a fixed overlay.
 */
package com.drataza;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.drataza.lvmediaplayer.subtitle.SubtitleHtml;

public final class SubtitleWebView extends WebView {
    /**
     * Package-visible so SubtitleWebViewClient can read these and set pageLoaded.
     */
    String customStyle;
    boolean pageLoaded;
    boolean uiOnTop;

    public SubtitleWebView(Context context) {
        super(context);
        this.uiOnTop = false;
        this.pageLoaded = false;
        this.customStyle = null;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkLoads(true);
        settings.setBlockNetworkImage(true);
        settings.setGeolocationEnabled(false);
        setWebViewClient(new SubtitleWebViewClient(this));
        this.pageLoaded = false;
        // Each subtitle is a div with id 'sub-' plus its id; newSubtitle reuses an existing div,
        // replacing its style and content but keeping the classes it was created with, and the
        // ui-ontop class adds a 50px bottom margin that animates over 0.5s.
        loadData("<html><head><style>html { margin: 0px; padding: 0px; } body { margin: 0px; padding: 0px; width:100%; height:100%; color: white;} #subtitles { position:absolute; top:0px; left:0px; width:100%; bottom:0%; transition: margin-bottom 0.5s;} .subdiv { display: flex; position: absolute; bottom: 0px; width: 100%; font-size: 5vh; text-align: center; justify-content: center; color: white; line-height:100%; font-family: sans-serif; } .textshadow { text-shadow: -1px -1px 0 #000, 1px -1px 0 #000, -1px 1px 0 #000, 1px 1px 0 #000; } .text-sub { background-color:rgba(0,0,0,0.5); } .ui-ontop { margin-bottom: 50px; } </style><style id=\"injectedStyle\"></style> <script> function setUIOnTop(onTop) { var subDiv = document.getElementById('subtitles'); if (onTop) { subDiv.className += ' ui-ontop'; } else { var classes = subDiv.className; classes = classes.replace(/ui-ontop/g, '').trim(); subDiv.className = classes;  } } function injectCustomStyle(style) {   var injectedStyle = document.getElementById('injectedStyle');injectedStyle.innerHTML = style;}function newSubtitle(subId, subtitleContent, subStyle, classes) {   var existingDiv = document.getElementById('sub-' + subId);   var subDiv;   if (!existingDiv) {      subDiv = document.createElement('div');      subDiv.id = 'sub-' + subId;      subDiv.className = 'subdiv';      if(classes) { subDiv.className += ' ' + classes; }   }   else {      subDiv = existingDiv;    }     subDiv.style.cssText = subStyle;    subDiv.innerHTML = subtitleContent;    if (null == existingDiv) { document.getElementById('subtitles').appendChild(subDiv); }} function removeSubtitle(subId) {    var subDiv = document.getElementById('sub-' + subId);    if (subDiv) { subDiv.parentNode.removeChild(subDiv); } } function clearAllSubtitles() {    document.getElementById('subtitles').innerHTML = '';} </script></head><body><div id=\"subtitles\"></div></body></html>", "text/html", null);
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        // A null value is returned as null, which string concatenation then writes as the text
        // null.
        if (value == null) {
            return null;
        }
        // Backslashes are escaped first so the backslashes added for quotes and line breaks are
        // not doubled; e.g. it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    public final void clearSubtitles() {
        loadUrl("javascript:clearAllSubtitles()");
    }

    public final void removeSubtitle(int subtitleId) {
        // The id is sent unquoted here but quoted in addSubtitle; both are joined to 'sub-' in the
        // script, so they match the same div.
        loadUrl("javascript:removeSubtitle(" + subtitleId + ")");
    }

    public final void addSubtitle(int subtitleId, SubtitleHtml subtitleContent) {
        // The html field is set as innerHTML, so any markup in it is rendered.
        loadUrl("javascript:newSubtitle('" + subtitleId + "', '" + escapeJs(subtitleContent.html) + "', '" + escapeJs(subtitleContent.style) + "', '" + escapeJs(subtitleContent.className) + "')");
    }

    public final void setCustomStyle(String style) {
        this.customStyle = style;
        // A null style is sent as an empty string, which empties the injected style element; the
        // stored value is sent again by SubtitleWebViewClient when the page finishes loading.
        loadUrl("javascript:injectCustomStyle('" + escapeJs(style == null ? "" : style) + "')");
    }

    public final void setUiOnTop(boolean uiOnTop) {
        this.uiOnTop = uiOnTop;
        // Before the page has loaded the flag is only stored, and SubtitleWebViewClient applies it
        // later.
        if (this.pageLoaded) {
            if (uiOnTop) {
                loadUrl("javascript:setUIOnTop(true)");
            } else {
                loadUrl("javascript:setUIOnTop(false)");
            }
        }
    }

    /**
     * Returning false reports every touch as unhandled, so touches are not consumed here.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * The empty scroll overrides and the false result below keep the subtitle page at its origin.
     */
    @Override
    public final void computeScroll() {
    }

    @Override
    public final boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return false;
    }

    @Override
    public final void scrollTo(int x, int y) {
    }
}
