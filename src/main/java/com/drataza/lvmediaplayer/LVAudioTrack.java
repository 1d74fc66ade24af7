/*
 * Immutable description of one audio track: name, language and the selected and default flags are
 * fixed at construction and read through getters, with IsSelected spelled as it stands.
 */
package com.drataza.lvmediaplayer;

/**
 * An audio track of the stream.
 */
public class LVAudioTrack {
    private final String name;
    private final String language;
    private final boolean selected;
    private final boolean isDefault;

    public LVAudioTrack(String name, String language, boolean selected, boolean isDefault) {
        this.name = name;
        this.language = language;
        this.selected = selected;
        this.isDefault = isDefault;
    }

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }

    public boolean IsSelected() {
        return selected;
    }
}
