package com.drataza.lvmediaplayer;

import android.media.MediaPlayer;

/** Interface definition of a callback to be invoked when the Video size of the media source is ready (or has changed). */
public interface LVMediaPlayer$OnVideoSizeChangedListener
{
    /** Called when the Video size of the media source is ready (or has changed). */
    void onVideoSizeChanged(MediaPlayer mp, int width, int height);
}
