/*
 * Enumerates twelve recording setting identifiers as plain constants, with no fields or behavior.
 */
package com.lormeno.twintv.ui2.popups;

public enum RecordingSetting
{
    channel,
    start,
    end,
    beforeTime,
    afterTime,
    name,
    episodeOrSeries,
    frequency,
    weeks,
    platform,
    protectAll,
    protectThis
}
