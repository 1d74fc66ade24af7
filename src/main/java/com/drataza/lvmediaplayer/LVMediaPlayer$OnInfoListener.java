package com.drataza.lvmediaplayer;

import android.media.MediaPlayer;

/** Interface definition of a callback to be invoked to communicate some info and warning about the media or its playback. */
public interface LVMediaPlayer$OnInfoListener
{
    /** Called to indicate an info or a warning. */
    boolean onInfo(MediaPlayer mp, int what, int extra);
}
