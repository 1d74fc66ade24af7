/*
 * Stand-in for the Facebook SDK (com.facebook, not served here): the callback type the project's
 * callbacks implement (the SDK's FacebookCallback).
 */
package com.facebook;

import com.facebook.share.Sharer;

public interface q extends FacebookCallback<Sharer.Result> {
}
