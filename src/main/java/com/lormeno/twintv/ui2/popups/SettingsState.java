/*
 * Int constants naming RecordingSettingsPopup's states; the class cannot be instantiated.
 */
package com.lormeno.twintv.ui2.popups;

/**
 * What RecordingSettingsPopup shows: the settings list (MAIN, the start state) or one of its
 * editors.
 */
public final class SettingsState
{
    private SettingsState() {
    }

    /**
     * The distinct values 0 to 3 can be compared with == or used in a switch.
     */
    public final static int MAIN      = 0;
    public final static int TEXT      = 1;
    public final static int DATE_TIME = 2;
    public final static int CHOICE    = 3;
}
