/*
 * A data holder the native engine fills through package-private fields, with the text kept
 * separately: setText decodes raw bytes using a charset name, and getTextHtml derives markup from
 * that text.
 */
package com.drataza.lvmediaplayer;

import java.io.UnsupportedEncodingException;

/**
 * One subtitle as the native engine hands it over: raw bytes, their format, the kind of subtitle,
 * its placement and, for CEA-608, the attributes of each character.
 */
public class LVSubtitle {
    /** 0 and 1: text in the track charset, 2: UTF-8, 3: UTF-16LE, other: Unicode. */
    int format;
    /** 2: CEA-608, 3: WebVTT, 4: SMPTE image, 5: raw ARGB bitmap, 6: TTML, other: SRT-like text. */
    int type;
    byte[] rawText;
    /**
     * Created along with the subtitle, so getSettingsAttributes returns an object even before the
     * engine sets any values.
     */
    LVSubtitleSettingsAttributes settingsAttributes = new LVSubtitleSettingsAttributes();
    LVSubtitleCharAttributes[] charArrayAttributes;
    private String text;

    public LVSubtitle(String text) {
        this.text = text;
    }

    public int getFormat() {
        return format;
    }

    public int getType() {
        return type;
    }

    public byte[] getRAWText() {
        return rawText;
    }

    public void setText(byte[] raw, String charset) throws UnsupportedEncodingException {
        // A null array clears the text, and an unknown charset name throws
        // UnsupportedEncodingException.
        this.text = (raw == null) ? null : new String(raw, charset);
    }

    public String getText() {
        return text;
    }

    /**
     * @return The text for the subtitle web page: its markup kept, its line breaks as {@code <br>}.
     */
    public String getTextHtml() {
        // CRLF is folded first so that it yields one <br> rather than leaving a stray carriage
        // return: "a\r\nb\nc" becomes "a<br>b<br>c", and null text gives an empty string.
        return (text == null) ? "" : text.replace("\r\n", "\n").replace("\n", "<br>");
    }

    /**
     * @return The text as laid out on screen, one character for each entry of the character
     *         attributes.
     */
    public String getTextPlanned() {
        return text;
    }

    public LVSubtitleSettingsAttributes getSettingsAttributes() {
        return settingsAttributes;
    }

    public LVSubtitleCharAttributes[] getCharArrayAttributes() {
        return charArrayAttributes;
    }
}
