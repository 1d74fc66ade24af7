package com.drataza.lvmediaplayer;

import android.media.MediaPlayer;

/** Interface definition of a callback to be invoked to inform some info about the end of a seek operation. */
public interface LVMediaPlayer$OnSeekCompleteListener
{
    /** Called to indicate the completion of a seek operation. */
    void onSeekComplete(MediaPlayer mp);
}
