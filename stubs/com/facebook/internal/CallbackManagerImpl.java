/*
 * Stand-in for the Facebook SDK (com.facebook.internal, not served here). The stand-in dialogs
 * start no activity, so no result ever belongs to them.
 */
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

public final class CallbackManagerImpl implements CallbackManager {

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
