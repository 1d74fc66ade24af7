/*
 * A plain holder that records a URL with its start and end times, bound to the EspialHandler that
 * owns it.
 */
package com.lormeno.twintv.data2.handlers;

final class EspialTimerState {

    private EspialTimerState(EspialHandler espialHandler) {
        handler = espialHandler;
    }

    EspialTimerState(EspialHandler espialHandler, byte marker) {
        this(espialHandler);
    }

    final EspialHandler handler;
    long startTime;
    long endTime;
    String url;
}
