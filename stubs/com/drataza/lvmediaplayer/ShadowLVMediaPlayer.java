package com.drataza.lvmediaplayer;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the player's native engine (the .so behind LVMediaPlayer's native methods), as a
 * Robolectric shadow registered in robolectric.properties. com.drataza is instrumented, so the
 * native methods not written here do nothing and answer 0, false or null: no stream, no track,
 * no position. It decodes nothing and accepts no licence: it gives its version and the device
 * identifier, and refuses every open with the error the engine reports without a licence. A DRM
 * failure the Java side reports comes back as a DRM error, as the engine reports it.
 */
@DoNotInstrument
@Implements(LVMediaPlayer.class)
public class ShadowLVMediaPlayer extends ShadowMediaPlayer {
    static final String ENGINE_VERSION = "0.0.0";

    @RealObject
    private LVMediaPlayer realPlayer;
    private Object playerRef;

    /** Native setup: keeps the player's weak reference for the events and gives it a handle. */
    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA12300z(Object playerRef, String dataDir) {
        this.playerRef = playerRef;
        realPlayer.mNativeContext = System.identityHashCode(realPlayer) | 1;
    }

    /** License load: the version is known, the license is refused (no expiration time). */
    @Implementation
    protected static void SqNfMPGDFGDHDZARDDEOUA123021(String licenseFile) {
        LVMediaPlayer.mSDKVersionStatic = ENGINE_VERSION;
    }

    /** Device identifier, the same for every call on this device. */
    @Implementation
    protected static void SqNfMPGDFGDHDZARDDEOUA12302u(Context context, String licenseFile) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String uid = UUID.nameUUIDFromBytes((androidId + "/" + Build.FINGERPRINT).getBytes(StandardCharsets.UTF_8)).toString();
        ReflectionHelpers.setStaticField(LVMediaPlayer.class, "mUID", uid);
    }

    /** Open: refused, as without a license. */
    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA123008() {
        postEvent(100, LVMediaPlayer.MEDIA_INFO_GENERIC, LVMediaPlayer.MEDIA_ERROR_MISSING_LICENSE_TIMEOUT);
    }

    /** DRM result of the Java side: an error code comes back as a DRM error. */
    @Implementation
    protected void SqNfMPGDFGDHDZARDDEOUA12303c(int value) {
        postEvent(100, LVMediaPlayer.MEDIA_ERROR_DRM, value);
    }

    private void postEvent(int what, int arg1, int arg2) {
        ReflectionHelpers.callStaticMethod(LVMediaPlayer.class, "postEventFromNative", ClassParameter.from(Object.class, playerRef),
                ClassParameter.from(int.class, what), ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2),
                ClassParameter.from(Object.class, null));
    }
}
