/*
 * Declares a one-method listener that receives the clicked View through onViewClick.
 */
package com.lormeno.twintv.ui2.callbacks;

import android.view.View;

public interface ViewClickListener {

    public void onViewClick(View view);
}
