package com.drataza.lvmediaplayer;

/**
 * Cache of the playback session kept while the player lives; its content belongs to the native
 * engine.
 */
final class PlaybackCache {
}
