/*
 * Holds one subtitle's placement as package-private fields, read through plain getters with no
 * checks or conversion. A new instance is full size (size 100), snapped to lines and centered
 * (alignType 1), with every pixel bound, position and line at 0.
 */
package com.drataza.lvmediaplayer;

/**
 * Placement of a subtitle: the bitmap area in pixels (X1..X2, Y1..Y2) and the WebVTT cue settings
 * in percent (size, position, line) with the snap-to-line flag and the alignment (0 start, 1 center,
 * 2 end, 3 left, 4 right).
 */
public class LVSubtitleSettingsAttributes {
    /**
     * Pixel bounds are kept as given; nothing here keeps X1 below X2 or Y1 below Y2.
     */
    int positionX1;
    int positionX2;
    int positionY1;
    int positionY2;
    int size = 100;
    int position;
    int line;
    boolean snapToLine = true;
    int alignType = 1;

    public int getPositionX1() {
        return positionX1;
    }

    public int getPositionX2() {
        return positionX2;
    }

    public int getPositionY1() {
        return positionY1;
    }

    public int getPositionY2() {
        return positionY2;
    }

    public int getSize() {
        return size;
    }

    public int getPosition() {
        return position;
    }

    public int getLine() {
        return line;
    }

    public boolean getSnapToLine() {
        return snapToLine;
    }

    public int getAlignType() {
        return alignType;
    }
}
