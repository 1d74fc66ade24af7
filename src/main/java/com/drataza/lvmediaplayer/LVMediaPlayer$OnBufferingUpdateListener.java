package com.drataza.lvmediaplayer;

import android.media.MediaPlayer;

/** Interface definition of a callback to be invoked to communicate a buffering update. */
public interface LVMediaPlayer$OnBufferingUpdateListener
{
    /** Called to update the buffering status of a media stream. */
    void onBufferingUpdate(MediaPlayer mp, int percent);
}
