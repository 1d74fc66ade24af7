package com.drataza.lvmediaplayer;

import android.media.MediaPlayer;

/** Interface definition of a callback to be invoked when an error occurs. */
public interface LVMediaPlayer$OnErrorListener
{
    /** Called when an asynchronous error occurs during the processing of a media source. */
    boolean onError(MediaPlayer mp, int what, int extra);
}
