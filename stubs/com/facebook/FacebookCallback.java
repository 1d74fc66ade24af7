/*
 * Stand-in for the Facebook SDK (com.facebook, not served here): the result callback of a
 * Facebook dialog.
 */
package com.facebook;

public interface FacebookCallback {

    /** The dialog finished and the content was shared. */
    void b();

    /** The user cancelled. */
    void a();

    /** The dialog failed. */
    void a(FacebookException error);
}
