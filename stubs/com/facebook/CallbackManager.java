/*
 * Stand-in for the Facebook SDK (com.facebook, not served here): hands activity results to the
 * registered dialog callbacks.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** True when the result belonged to a Facebook dialog. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
