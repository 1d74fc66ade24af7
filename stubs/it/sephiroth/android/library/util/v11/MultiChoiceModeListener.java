/*
 * Stand-in for the HListView library (it.sephiroth.android.library, no registry serves it): the
 * multi-choice listener that the in-tree MultiChoiceModeWrapper implements and forwards to.
 */
package it.sephiroth.android.library.util.v11;

import android.view.ActionMode;

/**
 * Action-mode callbacks plus the report of one item's checked state changing.
 */
public interface MultiChoiceModeListener extends ActionMode.Callback {

    void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked);
}
