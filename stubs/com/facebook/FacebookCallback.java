/*
 * Stand-in for the Facebook SDK (com.facebook, not served here): the result callback of a
 * Facebook dialog.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    /** The dialog finished and the content was shared. */
    void onSuccess(RESULT result);

    /** The user cancelled. */
    void onCancel();

    /** The dialog failed. */
    void onError(FacebookException error);
}
