package com.lormeno.twintv.ui2.callbacks;

/**
 * Refresh callback interface.
 */
public interface Refreshable {

    /**
     * Called without arguments; implementers decide what to reload.
     */
    void onRefresh();

}
