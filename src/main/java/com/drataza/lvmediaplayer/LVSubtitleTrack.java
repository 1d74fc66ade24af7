/*
 * Immutable record of one subtitle track: the constructor fixes all five values, and only the
 * name, language and type have getters.
 */
package com.drataza.lvmediaplayer;

/**
 * A subtitle track of the stream or of a subtitle file. Types as in LVSubtitle.
 */
public class LVSubtitleTrack {
    private final String name;
    private final String language;
    private final int subtitleType;
    /**
     * Whether the track was the chosen one when this object was built; it never changes
     * afterwards.
     */
    private final boolean selected;
    private final int id;

    public LVSubtitleTrack(String name, String language, int subtitleType, boolean selected, int id) {
        this.name = name;
        this.language = language;
        this.subtitleType = subtitleType;
        this.selected = selected;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }

    public int getSubtitleType() {
        return subtitleType;
    }
}
