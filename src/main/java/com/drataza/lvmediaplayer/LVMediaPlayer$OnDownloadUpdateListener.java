package com.drataza.lvmediaplayer;

import android.media.MediaPlayer;

/** Interface definition of a callback to be invoked to communicate a download progress update */
public interface LVMediaPlayer$OnDownloadUpdateListener
{
   /**
    * Called with the current download progress, given as a percent.
    */
   void onDownloadUpdate(MediaPlayer mp, int percent);
}
