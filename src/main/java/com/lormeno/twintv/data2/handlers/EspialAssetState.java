/*
 * A mutable holder for one asset with its name, score and start, end and duration times, tied to
 * its EspialHandler.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.Asset;

final class EspialAssetState {

    private EspialAssetState(EspialHandler espialHandler) {
        handler = espialHandler;
    }

    /**
     * The byte argument is ignored; this constructor only delegates to the private one.
     */
    EspialAssetState(EspialHandler espialHandler, byte marker) {
        this(espialHandler);
    }

    Asset asset;
    long duration;
    long endTime;
    final EspialHandler handler;
    String name;
    double score;
    long startTime;
}
