/*
 * Holds a subtitle's HTML markup, its inline CSS style and its CSS class names.
 */
package com.drataza.lvmediaplayer.subtitle;

public final class SubtitleHtml {
	public String html;
	public String style;
	public String className = "";
}
