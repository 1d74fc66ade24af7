/*
 * The two kinds of content a TypedReference can name: channel or media.
 */
package com.lormeno.twintv.data2.handlers;

enum ContentType {
    channel,
    media
}
