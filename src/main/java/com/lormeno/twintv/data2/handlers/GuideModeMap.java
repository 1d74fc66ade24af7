/*
 * Read as cases[mode - 1]: providerMode 3 reads cases[2], REPLACE, which is 3, so each entry
 * equals its mode. A mode outside 1 to 4 throws ArrayIndexOutOfBoundsException.
 */
package com.lormeno.twintv.data2.handlers;

/**
 * Case numbers of GuideCompilerHandler's switches over providerMode, indexed by mode - 1.
 */
final class GuideModeMap {
    static final int[] cases = { GuideState.SHIFT, GuideState.APPEND, GuideState.REPLACE, GuideState.RELOAD };
}
