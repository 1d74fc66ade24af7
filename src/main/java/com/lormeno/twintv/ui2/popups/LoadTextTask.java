/*
 * Background task that resolves the owner's playlist source to its leaf and shows the leaf's name
 * in the given TextView.
 */
package com.lormeno.twintv.ui2.popups;

import android.widget.TextView;

import com.lormeno.twintv.data2.async.BackgroundTask;

final class LoadTextTask extends BackgroundTask {
    final CatalogSearchPopup owner;
    final TextView textView;

    LoadTextTask(CatalogSearchPopup owner, TextView textView) {
        super();
        this.owner = owner;
        this.textView = textView;
    }

    protected final Object doInBackground(Object[] params) {
        return this.owner.playlistSource.resolveLeaf().getName();
    }

    protected final void onPostExecute(Object result) {
        // The name returned by doInBackground arrives here as result and is cast to CharSequence
        // for setText.
        this.textView.setText(((CharSequence)result));
    }
}
