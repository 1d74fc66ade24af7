/*
 * Forwards every action-mode callback to a client multi-choice listener, then adjusts the
 * horizontal list view to match. Creating a mode can turn long clicks off, and destroying it
 * clears the choices, refreshes the list and turns them back on. setWrapped must be called before
 * any callback arrives, because each one dereferences the wrapped listener.
 */
package it.sephiroth.android.library.util.v11;

import android.annotation.TargetApi;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import it.sephiroth.android.library.widget.AbsHListView;

/**
 * Forwards the callbacks to a wrapped listener and keeps the list's long-click state in step with the action mode.
 */
public final class MultiChoiceModeWrapper implements MultiChoiceModeListener {
    private MultiChoiceModeListener mWrapped;
    private AbsHListView mView;

    public MultiChoiceModeWrapper(AbsHListView view) {
        this.mView = view;
    }

    public final void setWrapped(MultiChoiceModeListener wrapped) {
        this.mWrapped = wrapped;
    }

    public final boolean hasWrappedCallback() {
        return this.mWrapped != null;
    }

    @Override
    @TargetApi(11)
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        boolean onCreateActionMode = this.mWrapped.onCreateActionMode(actionMode, menu);
        if (onCreateActionMode) {
            // Long clicks are turned off only if the wrapped listener accepted the mode, so a
            // refused mode leaves the list as it was.
            this.mView.setLongClickable(false);
        }
        return onCreateActionMode;
    }

    @Override
    @TargetApi(11)
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return this.mWrapped.onPrepareActionMode(actionMode, menu);
    }

    @Override
    @TargetApi(11)
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        return this.mWrapped.onActionItemClicked(actionMode, menuItem);
    }

    @Override
    @TargetApi(11)
    public final void onDestroyActionMode(ActionMode actionMode) {
        this.mWrapped.onDestroyActionMode(actionMode);
        // The view's mode reference is dropped before the choices are cleared and a new layout is
        // requested.
        this.mView.mChoiceActionMode = null;
        this.mView.clearChoices();
        this.mView.mDataChanged = true;
        this.mView.rememberSyncState();
        this.mView.requestLayout();
        this.mView.setLongClickable(true);
    }

    @Override
    @TargetApi(11)
    public final void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked) {
        this.mWrapped.onItemCheckedStateChanged(actionMode, position, id, checked);
        // If one row was checked and is now unchecked, the count is 0 and the mode is finished.
        if (this.mView.getCheckedItemCount() == 0) {
            actionMode.finish();
        }
    }
}
