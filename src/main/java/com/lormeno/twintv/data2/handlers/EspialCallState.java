/*
 * A plain holder for one call's URL, response body and success flag, bound to its owning
 * EspialHandler.
 */
package com.lormeno.twintv.data2.handlers;

final class EspialCallState {

    private EspialCallState(EspialHandler espialHandler) {
        handler = espialHandler;
    }

    EspialCallState(EspialHandler espialHandler, byte marker) {
        this(espialHandler);
    }

    String body;
    final EspialHandler handler;
    boolean success;
    String url;
}
