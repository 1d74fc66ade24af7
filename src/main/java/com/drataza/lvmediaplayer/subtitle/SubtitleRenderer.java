/*
 * Turns LVSubtitle objects into HTML for a web view or into styled text for a TextView. toHtml
 * chooses by subtitle type: type 3 builds CSS from the settings attributes, type 4 and type 6 with
 * an smpte:image element become positioned base64 PNG images, and other types pass their HTML
 * through with a class naming the format. render handles only type 2, giving each styled character
 * its own colour, font and background spans from the per-character attributes. Any other type
 * clears the view.
 */
package com.drataza.lvmediaplayer.subtitle;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.drataza.lvmediaplayer.LVSubtitle;
import com.drataza.lvmediaplayer.LVSubtitleCharAttributes;
import com.drataza.lvmediaplayer.LVSubtitleSettingsAttributes;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SubtitleRenderer {
	/**
	 * Each pattern captures two space-separated lengths, digits followed by % or px. Decimals or
	 * other units don't match, so the defaults stay.
	 */
	private static final Pattern ORIGIN_PATTERN = Pattern.compile("tts:origin=\"([0-9]+(?:%|px)) ([0-9]+(?:%|px))\"", Pattern.DOTALL);
    private static final Pattern EXTENT_PATTERN = Pattern.compile("tts:extent=\"([0-9]+(?:%|px)) ([0-9]+(?:%|px))\"", Pattern.DOTALL);		
	
	/**
	 * Returns null for a null subtitle.
	 */
	public static SubtitleHtml toHtml(LVSubtitle sub) {
		SubtitleHtml res = null;
		
		if (sub != null)
		{			
			switch (sub.getType()) 
			{
				case 3:
					res = new SubtitleHtml();
					res.html = sub.getTextHtml();				
					
					StringBuilder style = new StringBuilder();
					LVSubtitleSettingsAttributes settings = sub.getSettingsAttributes();
					// Width is normally the cue size. A cue that is not full width and would run
					// past the right edge is cut to what remains after its position; for example,
					// position 70 with size 50 gives width 30%.
					if (settings.getSize() != 100 && settings.getPosition() + settings.getSize() > 100)
						style.append("width: " + (100 - settings.getPosition()) + "%; ");
					else
						style.append("width: " + settings.getSize() + "%; ");
					// left is set only for partial widths; a full-width cue keeps the default.
					if (settings.getSize() < 100)
						style.append("left: " + settings.getPosition() + "%; ");
					if (!settings.getSnapToLine()) {
						if (settings.getLine() < 50)
							style.append("top: " + settings.getLine() + "%; bottom: auto; ");
						else
							style.append("bottom: " + (100 - settings.getLine()) + "%; ");
					}
					else
						style.append("top: auto; bottom: 0px; ");
					// Align codes 0 and 3 map to left, 2 and 4 map to right, and 1 or any other
					// value adds nothing.
					switch (settings.getAlignType()) {
						case 0:
							style.append("text-align: left; "); 
							style.append("justify-content: flex-start");
							break;
						case 1:
							break;
						case 2:
							style.append("text-align: right; ");
							style.append("justify-content: flex-end");
							break;
						case 3:
							style.append("text-align: left; ");
							style.append("justify-content: flex-start");
							break;
						case 4:
							style.append("text-align: right; ");
							style.append("justify-content: flex-end");
							break;					
					}
					res.style = style.toString();
					res.className = "text-sub text-webvtt";
					break;
					
				case 4:
					res = buildImageSubtitle(sub);					
					break;
				case 6:
					// TTML cues that hold an image take the image path; the rest keep their HTML.
					if(sub.getText().contains("<smpte:image")) {				
						res = buildImageSubtitle(sub);
					}
					else
					{
						res = new SubtitleHtml();
						res.html = sub.getTextHtml();
						res.style = "";
						res.className = "text-sub text-ttml";
					}
					break;
				default:
					res = new SubtitleHtml();
					res.html = sub.getTextHtml();
					res.style = "";
					res.className = "text-sub text-srt";				
			} 
		}
		
		return res;
	}
	
	/**
	 * The base64 payload is the text between the first '>' after the first "ase64" and the next
	 * '<', wrapped in a PNG data URI. If "ase64" is absent, indexOf returns -1 and substring
	 * throws.
	 */
	private static SubtitleHtml buildImageSubtitle(LVSubtitle sub) {
		SubtitleHtml res = new SubtitleHtml();
		String base64 = sub.getText().substring(sub.getText().indexOf("ase64"));
		base64 = base64.substring(base64.indexOf(">") + 1).split("<")[0];
		res.html = "<img width=\"100%\" height=\"100%\" src=\"data:image/png;base64," + base64 + "\" >";
		
		// The matched strings keep their % or px units in the CSS. extent sets width and height,
		// origin sets left and top, and only the first match of each counts.
		ImageRegion region = new ImageRegion();
		Matcher extentStr = EXTENT_PATTERN.matcher(sub.getText());
		if(extentStr.find()) {
			region.width = extentStr.group(1);
			region.height = extentStr.group(2);
		}
		
		Matcher originStr = ORIGIN_PATTERN.matcher(sub.getText());
		if(originStr.find()) {
			region.left = originStr.group(1);
			region.top = originStr.group(2);
		}
		
		res.style = "top: "+ region.top + "; left: " + region.left + "; width: " + region.width + "; height: " + region.height;
		res.className = "img-smpte";
		
		return res;
	}
	
	
	/**
	 * A null subtitle leaves the view unchanged. Null planned text, or any type other than 2,
	 * clears it.
	 */
	public static void render(LVSubtitle sub, TextView stv) {
		
		if (sub != null)
		{
			String txt = sub.getTextPlanned();
			
			if(txt != null)
			{
				if(2 == sub.getType())
				{
					LVSubtitleCharAttributes[] attsArray = sub.getCharArrayAttributes();
					// attsArrayID advances only for characters that receive spans, so attributes
					// are used one per styled character rather than per string index. Characters
					// past the end of the array get no spans.
					int attsArrayID = 0;

					SpannableString spannableString = new SpannableString(txt);
					
					for (int i = 0; i < txt.length(); i++){
						
						// Skips only characters that are both whitespace and control characters,
						// such as newlines.
						if (!Character.isWhitespace(txt.charAt(i)) || !(Character.getType(txt.charAt(i)) == Character.CONTROL))
						{
							if(attsArray != null && attsArrayID < attsArray.length)
							{
								byte fgDisplayMode = attsArray[attsArrayID].getForegroundDisplayMode();							
								int fgColor = attsArray[attsArrayID].getForegroundColor();
								// RGB comes from the low 24 bits, and any alpha in the value is
								// ignored; for example, 0x00FF8000 gives r 255, g 128, b 0.
								int r = (fgColor & 0x00FF0000) >> 16;
								int g = (fgColor & 0x0000FF00) >> 8;
								int b = (fgColor & 0x000000FF);
								// Display mode 0 makes the text transparent, 1 makes it opaque,
								// and any other mode gives half transparency at 128.
								int alpha = 128;
								switch(fgDisplayMode)
								{
								case 0:
									alpha = 0;
									break;
								case 1:
									alpha = 255;
									break;
								}							
								
								spannableString.setSpan(new ForegroundColorSpan(Color.argb(alpha, r, g, b)), i, i + 1, 256);					
							
							
								// Font style bits are 2 italic, 4 bold, 8 strikethrough and 1
								// underline. Italic plus bold adds up to BOLD_ITALIC.
								int fgSyleStyle = Typeface.NORMAL;
								byte fgFontStyle = attsArray[attsArrayID].getForegroundFontStyle();
								if((fgFontStyle & 2) == 2)
									fgSyleStyle = fgSyleStyle + Typeface.ITALIC; 				
								if((fgFontStyle & 4) == 4)
									fgSyleStyle = fgSyleStyle + Typeface.BOLD;
								spannableString.setSpan(new StyleSpan(fgSyleStyle), i, i + 1, 256);
								
								StrikethroughSpan strikethroughSpan = null;
								if((fgFontStyle & 8) == 8)
									strikethroughSpan = new StrikethroughSpan();
								spannableString.setSpan(strikethroughSpan, i, i + 1, 256);
								
								UnderlineSpan underlineSpan = null;
								if((fgFontStyle & 1) == 1)
									underlineSpan = new UnderlineSpan(); 
								spannableString.setSpan(underlineSpan, i, i + 1, 256);
								
								byte bgDisplayMode = attsArray[attsArrayID].getBackgoundDisplayMode();							
								int bgColor = attsArray[attsArrayID].getBackgoundColor();
								char bgAlpha = attsArray[attsArrayID].getBackgoundTransparencyLevel();
								r = (bgColor & 0x00FF0000) >> 16;
								g = (bgColor & 0x0000FF00) >> 8;
								b = (bgColor & 0x000000FF);
								// The background is invisible unless bit 1 of its display mode is
								// set. Its opacity is then 255 minus the transparency level capped
								// at 255; level 55 gives alpha 200.
								int a = 0;
								if((bgDisplayMode & 1) == 1)
									a = 255 - (255 < bgAlpha ? 255 : bgAlpha);
								spannableString.setSpan(new BackgroundColorSpan(Color.argb(a, r, g, b)), i, i + 1, 256);							
								
								
								attsArrayID++;
							}
						}
					}
					
					
					// The font, stretch and shadow settings stay on the view for any text set on
					// it later.
					stv.setTypeface(Typeface.MONOSPACE);
					stv.setTextScaleX(1.3f);
					stv.setShadowLayer(0f, 0, 0, 0);
					stv.setText(spannableString);

				}
				else
					stv.setText(null);
			}
			else
				stv.setText(null);
		}
	}


}
