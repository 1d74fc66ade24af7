/*
 * Lists the lifecycle states that the event handler and the preopen threads assign to playerState.
 */
package com.drataza.lvmediaplayer;

enum LVMediaPlayer$PlaybackState
{
    CREATED,  PREOPENING,  OPENING,  PREPARED,  PLAYING,  PAUSED,
    BUFFERING,  STOPPED,  RELEASING;
}
