package com.drataza.lvmediaplayer;

import android.media.MediaPlayer;

/** Interface definition of a media preparation callback to be invoked when the media
 * source is ready for playback. */
public interface LVMediaPlayer$OnPreparedListener
{
    /** Called when the media file is ready for playback. */
    void onPrepared(MediaPlayer mp);
}
