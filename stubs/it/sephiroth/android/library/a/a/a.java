/*
 * Stand-in for the HListView library (it.sephiroth.android.library, no registry serves it): the
 * multi-choice listener that the in-tree wrapper a.a.b implements and forwards to.
 */
package it.sephiroth.android.library.a.a;

import android.view.ActionMode;

/**
 * Action-mode callbacks plus the report of one item's checked state changing.
 */
public interface a extends ActionMode.Callback {

    void a(ActionMode actionMode, int position, long id, boolean checked);
}
