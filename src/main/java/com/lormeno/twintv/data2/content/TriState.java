/*
 * A three-valued flag: true, false or not decided.
 */
package com.lormeno.twintv.data2.content;

public enum TriState {
    True, False, Undefined;
}
