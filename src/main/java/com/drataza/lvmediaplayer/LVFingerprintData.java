/*
 * Holds a reference to the bitmap buffer and its byte size, which are passed in together through
 * setData; width, height and position are package-private fields for same-package code to set.
 * getBuffer returns that same buffer, not a copy.
 */
package com.drataza.lvmediaplayer;

import java.nio.ByteBuffer;

/**
 * Watermark bitmap (ARGB) that the native engine asks to draw over the video; the engine fills its
 * size and position in percent of the view.
 */
public class LVFingerprintData {
    private ByteBuffer buffer;
    private int size;
    int width;
    int height;
    int positionX;
    int positionY;

    public LVFingerprintData() {
    }

    public void setData(ByteBuffer buffer, int size) {
        this.buffer = buffer;
        this.size = size;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPositionX() {
        return positionX;
    }

    public int getPositionY() {
        return positionY;
    }
}
