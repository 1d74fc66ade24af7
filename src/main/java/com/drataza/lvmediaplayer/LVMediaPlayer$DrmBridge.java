/*
 * On its own thread, copies the two init-data buffers out of the player and builds a
 * WidevineDrmManager for the player's license URL, with a DrmEventListener bound to this thread
 * object. It then stores the manager in player.castChannel and starts key acquisition.
 */
package com.drataza.lvmediaplayer;

import java.nio.ByteBuffer;

/**
 * Started when the native side asks for Widevine (info 3003): reads the init data the native side
 * holds, opens a WidevineDrmManager on the player's license URL and acquires the keys. The
 * manager's events come back through DrmEventListener.
 */
final class LVMediaPlayer$DrmBridge extends Thread
{
    final LVMediaPlayer player;

    LVMediaPlayer$DrmBridge(LVMediaPlayer player, byte unused)
    {
        this.player = player;
    }

    public final void run()
    {
        // The primary buffer is read before the secondary one; either may be null and is passed on
        // as null.
        byte[] initData = toBytes(LVMediaPlayer.readPrimaryBuffer(player));
        byte[] fallbackInitData = toBytes(LVMediaPlayer.readSecondaryBuffer(player));
        WidevineDrmManager manager = new WidevineDrmManager(player.drmLicenseUrl, initData, "video/mp4", fallbackInitData, "video/mp4",
                new DrmEventListener(this));
        player.castChannel = manager;
        manager.acquire();
    }

    private static byte[] toBytes(ByteBuffer buffer)
    {
        if ( buffer == null )
        {
            return null;
        }
        byte[] bytes = new byte[buffer.remaining()];
        // The copy starts at the buffer's current position, which then advances to its limit.
        buffer.get(bytes);
        return bytes;
    }
}
