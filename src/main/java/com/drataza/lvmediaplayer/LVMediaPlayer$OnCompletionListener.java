package com.drataza.lvmediaplayer;

import android.media.MediaPlayer;

/** Interface definition for a callback to be invoked when playback of a media source has completed. */
public interface LVMediaPlayer$OnCompletionListener
{
    /** Called when the end of a media source has been reached during playback. */
    void onCompletion(MediaPlayer mp);
}
