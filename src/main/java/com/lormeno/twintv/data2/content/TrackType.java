/*
 * Kinds of media track; MediaTrack builds special labels only for audio and subtitle.
 */
package com.lormeno.twintv.data2.content;

public enum TrackType {
    audio, video, subtitle, teletext;
}
