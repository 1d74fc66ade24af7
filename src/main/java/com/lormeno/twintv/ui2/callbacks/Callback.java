/*
 * Declares a one-method callback, onDismiss, that implementers receive on dismissal.
 */
package com.lormeno.twintv.ui2.callbacks;

public interface Callback {

    public void onDismiss();
}
