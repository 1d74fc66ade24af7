/*
 * Position and size of an image subtitle as CSS strings, defaulting to the full frame.
 */
package com.drataza.lvmediaplayer.subtitle;

final class ImageRegion {
	ImageRegion() {
		this.top = "0";
		this.left = "0";
		this.width = "100%";
		this.height = "100%";
	}
	String top;
	String left;
	String width;
	String height;
}
