/*
 * Four quality levels, declared in ascending order from none to high.
 */
package com.lormeno.twintv.data.context;

public enum QualityLevel {

    none,

    low,

    medium,

    high
}
