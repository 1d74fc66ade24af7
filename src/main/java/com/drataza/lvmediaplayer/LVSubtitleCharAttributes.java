/*
 * A per-character holder that the engine fills through package-private fields and callers read
 * through getters, three of which carry the spelling Backgound.
 */
package com.drataza.lvmediaplayer;

/**
 * Attributes of one CEA-608 character: display modes (0 transparent, 1 opaque, other
 * translucent), 0x00RRGGBB colors, font style bits (1 underline, 2 italic, 4 bold, 8 strike) and
 * the background transparency.
 */
public class LVSubtitleCharAttributes {
    byte foregroundDisplayMode;
    int foregroundColor;
    byte foregroundFontStyle;
    byte backgroundDisplayMode;
    int backgroundColor;
    /**
     * A char, so the level is an unsigned 16-bit value.
     */
    char backgroundTransparencyLevel;

    public byte getForegroundDisplayMode() {
        return foregroundDisplayMode;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    public byte getForegroundFontStyle() {
        return foregroundFontStyle;
    }

    public byte getBackgoundDisplayMode() {
        return backgroundDisplayMode;
    }

    public int getBackgoundColor() {
        return backgroundColor;
    }

    public char getBackgoundTransparencyLevel() {
        return backgroundTransparencyLevel;
    }
}
