/*
 * Dispatches player events on the looper passed to the constructor, choosing a branch from each
 * message's what code. A branch updates playerState, calls the player's static handle helpers and
 * then the registered listeners, which receive mediaPlayer rather than player. Prepare, error and
 * surface messages also notify prepareLock, textureLock or surfaceLock to wake threads blocked on
 * them. Codes 11001 and 11002 carry the preopen sequence: PreopenTask posts 11001, and this
 * handler then either opens at once or starts a PreopenCheckTask, which posts 11002. No message is
 * handled while mediaPlayer.mNativeContext is 0.
 */
package com.drataza.lvmediaplayer;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drataza.LVSurfaceView;
import com.drataza.LVUtils;

import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;

final class LVMediaPlayer$EventHandler extends Handler
{
    /**
     * player owns the state, locks and listener lists used below, while mediaPlayer is the object
     * passed to listeners and the one whose native context gates handling; the constructor lets
     * the two differ.
     */
    final LVMediaPlayer player;
    private String tag = "";
    private LVMediaPlayer mediaPlayer;

    public LVMediaPlayer$EventHandler(LVMediaPlayer player, LVMediaPlayer mp, Looper looper, String id)
    {
        super(looper);
        this.player = player;
        mediaPlayer = mp;
        tag = id;
    }

    public final void handleMessage(Message msg)
    {
        // Every message is ignored while the native context is 0.
        if(mediaPlayer.mNativeContext != 0)
        {
            switch(msg.what)
            {
                case 1:
                    // The state is set to PREPARED before prepareLock is notified, so a thread
                    // woken by that notify sees it.
                    player.playerState = LVMediaPlayer$PlaybackState.PREPARED;
                    LVMediaPlayer.reportSessionInfo(player);
                    // With debug info on (debugStartTime above 0), alternateSwitchesUp becomes the
                    // number of alternates, and alternateSwitchesDown gains one for each alternate
                    // below the current bitrate. For example, alternates at 500000, 1000000 and
                    // 2000000 with 1000000 current give 3 up and one increment down.
                    if(0 < player.debugStartTime)
                    {
                        player.alternatesInfo = player.getAlternatesInfo();
                        if(player.alternatesInfo != null)
                        {
                            player.alternateSwitchesUp = player.alternatesInfo.length;
                            LVMediaPlayer.initAlternateSwitchesDown(player);
                            int centerBitrate = player.getHttpStreamingAlternateBitrate();
                            for(int i = 0; i < player.alternateSwitchesUp; i++)
                            {
                                if(player.alternatesInfo[i].getBitrate() < centerBitrate)
                                {
                                    player.alternateSwitchesDown++;
                                }
                            }
                        }
                    }
                    synchronized(player.prepareLock)
                    {
                        // Wakes one thread waiting on prepareLock.
                        player.prepareLock.notify();
                    }
                    // A re-prepare caused by a cast session change resumes at lastPositionMs and
                    // clears castFlag instead of reporting onPrepared to the listeners.
                    if(true == player.castFlag)
                    {
                        player.startAt(player.lastPositionMs);
                        player.castFlag = false;
                    }
                    else if(player.preparedListeners != null)
                    {
                        for(LVMediaPlayer.OnPreparedListener l : player.preparedListeners)
                        {
                            l.onPrepared(mediaPlayer);
                        }
                    }
                    if(player.surfaceView != null)
                    {
                        // Reflection errors, including a null method, are dropped so that
                        // changeDisplayMode below still runs with the current video size.
                        try
                        {
                            player.setAspectRatioMethod.invoke(player.surfaceView, player.SqNfMPGDFGDHDZARDDEOUA123017());
                        }
                        catch(IllegalAccessException e)
                        {
                        }
                        catch(IllegalArgumentException e)
                        {
                        }
                        catch(InvocationTargetException e)
                        {
                        }
                        catch(NullPointerException e)
                        {
                        }
                        player.surfaceView.changeDisplayMode(player.displayMode, player.getVideoWidth(), player.getVideoHeight());
                    }
                    return;
                case 2:
                    player.playerState = LVMediaPlayer$PlaybackState.STOPPED;
                    LVMediaPlayer.handleCompletion(player);

                    // The wake lock is released only after every completion listener has returned.
                    if(player.completionListeners != null)
                    {
                        for(LVMediaPlayer.OnCompletionListener l : player.completionListeners)
                        {
                            l.onCompletion(mediaPlayer);
                        }
                    }
                    LVMediaPlayer.releaseWakeLock(player);
                    return;
                case 3:
                    // arg1 carries the buffering value and is passed unchanged to the helper and
                    // to each listener.
                    LVMediaPlayer.handleBufferingUpdate(player, msg.arg1);
                    if(player.bufferingUpdateListeners != null)
                    {
                        for(LVMediaPlayer.OnBufferingUpdateListener l : player.bufferingUpdateListeners)
                        {
                            l.onBufferingUpdate(mediaPlayer, msg.arg1);
                        }
                    }
                    return;
                case 4:
                    LVMediaPlayer.handleSeekComplete(player);
                    if(player.seekCompleteListeners != null)
                    {
                        for(LVMediaPlayer.OnSeekCompleteListener l : player.seekCompleteListeners)
                        {
                            l.onSeekComplete(mediaPlayer);
                        }
                    }
                    return;
                case 5:
                    // arg1 and arg2 go in the same order to the listeners and then to the surface
                    // view.
                    if(player.videoSizeListeners != null)
                    {
                        for(LVMediaPlayer.OnVideoSizeChangedListener l : player.videoSizeListeners)
                        {
                            l.onVideoSizeChanged(mediaPlayer, msg.arg1, msg.arg2);
                        }
                    }
                    if(player.surfaceView != null)
                    {
                        player.surfaceView.setVideoSize(msg.arg1, msg.arg2);
                    }
                    return;
                case 6:
                    if(player.downloadUpdateListeners != null)
                    {
                        for(LVMediaPlayer.OnDownloadUpdateListener l : player.downloadUpdateListeners)
                        {
                            l.onDownloadUpdate(mediaPlayer, msg.arg1);
                        }
                    }
                    return;
                case 100:
                    // On error the state returns to CREATED and prepareLock is notified, so a
                    // thread waiting there for preparation is released.
                    player.playerState = LVMediaPlayer$PlaybackState.CREATED;
                    synchronized(player.prepareLock)
                    {
                        player.prepareLock.notify();
                    }

                    LVMediaPlayer.handleError(player, msg.arg1, msg.arg2);
                    // The last error listener decides whether completion is still reported
                    boolean errorWasSpecificallyHandled = false;
                    if (player.errorListeners != null)
                    {
                        for(LVMediaPlayer.OnErrorListener l : player.errorListeners)
                        {
                            errorWasSpecificallyHandled = l.onError(mediaPlayer, msg.arg1, msg.arg2);
                        }
                    }
                    // Completion listeners run only when there are no error listeners or the last
                    // one returned false; for example, listeners that return true and then false
                    // still lead to onCompletion.
                    if(player.completionListeners != null && !errorWasSpecificallyHandled)
                    {
                        for(LVMediaPlayer.OnCompletionListener l : player.completionListeners)
                        {
                            l.onCompletion(mediaPlayer);
                        }
                    }
                    LVMediaPlayer.releaseWakeLock(player);
                    return;
                case 200:
                    // arg2 selects the info case. The branches for 8005, 2004 and 2005 return
                    // early and skip both the info listeners and handleInfo; the other branches
                    // fall through to them.
                    if( (LVMediaPlayer.MEDIA_INFO_FIRST_FRAME_DISPLAYED == msg.arg2) ||
                        (LVMediaPlayer.MEDIA_INFO_PRIMARY_CONTENT_STARTED == msg.arg2) ||
                        (LVMediaPlayer.MEDIA_INFO_SECONDARY_CONTENT_STARTED == msg.arg2) ||
                        (LVMediaPlayer.MEDIA_INFO_VAST_ADVERTISEMENT == msg.arg2) ||
                        (LVMediaPlayer.MEDIA_INFO_VAST_NOT_ADVERTISEMENT == msg.arg2) )
                    {
                        // Content-start and advertisement info codes refresh layoutHint from
                        // getCodecsType and reconfigure the layouts with it.
                        player.layoutHint = player.getCodecsType();
                        LVMediaPlayer.reconfigureLayouts(player, player.layoutHint);
                    }
                    else if(8005 == msg.arg2)
                    {
                        player.playerState = LVMediaPlayer$PlaybackState.PLAYING;
                        return;
                    }
                    else if(2004 == msg.arg2)
                    {
                        if(player.surfaceView != null)
                        {
                            // The buffer size is queried first. A direct buffer of exactly that
                            // size is then filled through SqNfMPGDFGDHDZARDDEOUA12302b, and
                            // updateFingerprint runs only when that call returns true.
                            int size = player.SqNfMPGDFGDHDZARDDEOUA12302bSize();
                            if(size > 0)
                            {
                                ByteBuffer directData = ByteBuffer.allocateDirect(size);
                                if(directData != null)
                                {
                                    player.fingerprintData.setData(directData, size);
                                    if(player.SqNfMPGDFGDHDZARDDEOUA12302b(player.fingerprintData))
                                    {
                                        LVMediaPlayer.updateFingerprint(player, player.fingerprintData);
                                    }
                                }
                            }
                        }
                        mediaPlayer.eventHandler.removeMessages(2004);
                        return;
                    }
                    else if(2005 == msg.arg2)
                    {
                        // The shared fingerprintData is emptied and updateFingerprint receives
                        // null.
                        player.fingerprintData.setData(null, 0);
                        LVMediaPlayer.updateFingerprint(player, null);
                        mediaPlayer.eventHandler.removeMessages(2005);
                        return;
                    }
                    else if(3003 == msg.arg2)
                    {
                        // Below SDK level 18, the value 3101 is passed to
                        // SqNfMPGDFGDHDZARDDEOUA12303c and no cast channel is used.
                        if(LVUtils.SDK_INT < 18)
                        {
                            player.SqNfMPGDFGDHDZARDDEOUA12303c(3101);
                        }
                        else
                        {
                            // An existing castChannel is kept only when drmLicenseUrl is null or
                            // matches the channel's license URL ignoring case; a different URL
                            // releases the channel, so a new DrmBridge thread is started below.
                            if( (player.castChannel != null) && (player.drmLicenseUrl != null) &&
                                (player.drmLicenseUrl.compareToIgnoreCase(player.castChannel.getLicenseUrl()) != 0) )
                            {
                                player.castChannel.release();
                                player.castChannel = null;
                            }
                            if(player.castChannel == null)
                            {
                                (new LVMediaPlayer$DrmBridge(player, (byte)0)).start();
                            }
                            else
                            {
                                // A kept channel's MediaCrypto is stored and applied at once,
                                // without starting a bridge thread.
                                player.mediaCrypto = player.castChannel.getMediaCrypto();
                                LVMediaPlayer.applyMediaCrypto(player, player.mediaCrypto);
                            }
                        }
                    }
                    else if(LVMediaPlayer.MEDIA_INFO_CURRENT_BITRATE == msg.arg2)
                    {
                        // This throttles debug output to at most once per 500 ms. For example,
                        // with debugStartTime 1000 and a message at 1200, the info is shown and
                        // debugStartTime becomes 1700; a message at 1500 is then skipped.
                        if( (0 < player.debugStartTime) && (player.debugStartTime <= System.currentTimeMillis()) )
                        {
                            player.debugStartTime = System.currentTimeMillis() + 500;
                            LVMediaPlayer.showDebugInfo(player);
                        }
                    }
                    else if(LVMediaPlayer.MEDIA_INFO_ALTERNATE_CHANGE == msg.arg2)
                    {
                        if(0 < player.debugStartTime)
                        {
                            // Recounts the downward switches against the new bitrate, using the
                            // alternatesInfo and alternateSwitchesUp values set in the prepared
                            // branch.
                            LVMediaPlayer.initAlternateSwitchesDown(player);
                            int centerBitrate = player.getHttpStreamingAlternateBitrate();
                            for(int i = 0; i < player.alternateSwitchesUp; i++)
                            {
                                if(player.alternatesInfo[i].getBitrate() < centerBitrate)
                                {
                                    player.alternateSwitchesDown++;
                                }
                            }
                        }
                    }
                    else if(player.subtitlesOsdEnabled &&
                            ((LVMediaPlayer.MEDIA_INFO_SUBTITLE_BEGIN == msg.arg1) || (LVMediaPlayer.MEDIA_INFO_SUBTITLE_END == msg.arg1)))
                    {
                        // This branch tests arg1, not arg2. A copy of both args goes to
                        // subtitleHandler as what 0, after any pending what-0 message is removed,
                        // so only the latest subtitle event is queued.
                        Message osdMessage = Message.obtain(null, 0, msg.arg1, msg.arg2);
                        player.subtitleHandler.removeMessages(0);
                        player.subtitleHandler.sendMessage(osdMessage);
                    }
                    // Code 3003 is not reported to info listeners, but handleInfo still receives
                    // it.
                    if(player.infoListeners != null && msg.arg2 != 3003)
                    {
                        for(LVMediaPlayer.OnInfoListener l : player.infoListeners)
                        {
                            l.onInfo(mediaPlayer, msg.arg1, msg.arg2);
                        }
                    }
                    LVMediaPlayer.handleInfo(player, msg.arg1, msg.arg2);
                    return;
                case 12000:
                    // A non-null obj must be an LVSurfaceView, which becomes the scrubbing view.
                    if(msg.obj != null)
                    {
                        LVMediaPlayer.setScrubbingView(mediaPlayer, (LVSurfaceView)msg.obj);
                    }
                    break;
                case 12001:
                    // Codes 12001 and 12002 wake one thread waiting on textureLock or surfaceLock
                    // respectively.
                    synchronized(player.textureLock)
                    {
                        player.textureLock.notify();
                    }
                    return;
                case 12002:
                    synchronized(player.surfaceLock)
                    {
                        player.surfaceLock.notify();
                    }
                    return;
                case 11001:
                    // Sent by PreopenTask once initialization succeeds. If the state is still
                    // PREOPENING and the SDK is below 16, or there is no surface view, or a
                    // texture or surface is ready, the player opens now. Otherwise, while still
                    // PREOPENING, a PreopenCheckTask waits for the surface and posts 11002. If the
                    // state has left PREOPENING, nothing is opened.
                    LVMediaPlayer.createSurfacePlayer(player);
                    if( (LVMediaPlayer$PlaybackState.PREOPENING == player.playerState) &&
                        ((16 > Build.VERSION.SDK_INT) || (player.surfaceView == null) ||
                         (player.isTextureReady()) || (player.isSurfaceReady())) )
                    {
                        LVMediaPlayer.performOpen(player);
                    }
                    else if(LVMediaPlayer$PlaybackState.PREOPENING == player.playerState)
                    {
                        (new LVMediaPlayer$PreopenCheckTask(player, (byte)0)).start();
                    }
                    return;
                case 11002:
                    // Posted by PreopenCheckTask once the render surface is ready.
                    LVMediaPlayer.performOpen(player);
                    return;
                case 11003:
                    // pendingTimestamp and lifecycleObserver.value are read when the message is
                    // handled, not when it was sent.
                    player.SqNfMPGDFGDHDZARDDEOUA123039(player.pendingTimestamp, player.lifecycleObserver.value);
                    return;
                default:
                    return;
            }
        }
    }
}
