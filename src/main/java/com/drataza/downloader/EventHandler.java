/*
 * Delivers messages on a given Looper's thread to the listeners stored in the owning gateway. Only
 * the exact codes 0, 100 and 200 are dispatched, to onPrepared, onInfo and onError, with arg1 and
 * arg2. Any other code, such as 103, is ignored, as is a code whose listener is unset.
 */
package com.drataza.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class EventHandler extends Handler
{
    public EventHandler(HTTPStreamingGateway gateway, HTTPStreamingGateway mp, Looper looper) {
        super(looper);
        owner = gateway;
        gatewayRef = mp;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Every message is dropped while the gateway's mNativeContext is 0, whatever its code.
        if (gatewayRef.mNativeContext == 0) {
            return;
        }
        switch(msg.what) {
            case 0: {
                if (owner.preparedListener != null)
                    owner.preparedListener.onPrepared(gatewayRef);
                return;
            }
            case 100: {
                if (owner.infoListener != null) {
                    owner.infoListener.onInfo(gatewayRef, msg.arg1, msg.arg2);
                }
                return;
            }
            case 200: {
                if (owner.errorListener != null) {
                    owner.errorListener.onError(gatewayRef, msg.arg1, msg.arg2);
                }
                return;
            }
        }
    }

    final HTTPStreamingGateway owner;
    private HTTPStreamingGateway gatewayRef = null;
}
