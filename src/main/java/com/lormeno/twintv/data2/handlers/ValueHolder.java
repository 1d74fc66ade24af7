/*
 * Holds one SessionData entity; reading it back may throw IOException.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.SessionData;

import java.io.IOException;

interface ValueHolder {
    void setEntity(SessionData sessionData);

    SessionData getEntity() throws IOException;
}
