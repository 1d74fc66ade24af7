/*
 * Lists the remote control keys as constants: colour, navigation, channel, playback, volume and
 * power keys, the digits KEY_0 to KEY_9, and several shortcut keys.
 */
package com.lormeno.twintv.data.entities;

/** 
 * Remote control keys.
 *
 */
public enum RemoteKey {
    /** Keys. */
    RED, BLUE, GREEN, YELLOW, MENU, EPG, VOD, DVR, BACK, CHANNELDOWN, CHANNELUP, CHANNELLIST,
    DOWN, UP, LEFT, RIGHT, OPTIONS, TELETEXT, SEARCH, RECORD, EXIT,
    FAV, FORWARD, REWIND, HOME, INFO, OK, PAUSE, PLAY, PLAYPAUSE, RADIO, STANDBY, STOP,
    MUTE, VOLUMEUP, VOLUMEDOWN, DELETE, 
    KEY_0, KEY_1, KEY_2, KEY_3, KEY_4, KEY_5, KEY_6, KEY_7, KEY_8, KEY_9,
    RESTART, STARTOVER, PAGEDOWN, PAGEUP, MEDIA, TVRADIO, LIVE, HELP;
}
