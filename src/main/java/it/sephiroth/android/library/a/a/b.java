package it.sephiroth.android.library.a.a;

import android.annotation.TargetApi;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import it.sephiroth.android.library.widget.AbsHListView;

/**
 * Forwards the callbacks to a wrapped listener and keeps the list's long-click state in step with the action mode.
 */
public final class b implements a {
    private a a;
    private AbsHListView b;

    public final boolean a() {
        return this.a != null;
    }

    @Override
    @TargetApi(11)
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        boolean onCreateActionMode = this.a.onCreateActionMode(actionMode, menu);
        if (onCreateActionMode) {
            this.b.setLongClickable(false);
        }
        return onCreateActionMode;
    }

    @Override
    @TargetApi(11)
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return this.a.onPrepareActionMode(actionMode, menu);
    }

    @Override
    @TargetApi(11)
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        return this.a.onActionItemClicked(actionMode, menuItem);
    }

    @Override
    @TargetApi(11)
    public final void onDestroyActionMode(ActionMode actionMode) {
        this.a.onDestroyActionMode(actionMode);
        this.b.c = null;
        this.b.b();
        this.b.al = true;
        this.b.B();
        this.b.requestLayout();
        this.b.setLongClickable(true);
    }

    @Override
    @TargetApi(11)
    public final void a(ActionMode actionMode, int i, long j, boolean z) {
        this.a.a(actionMode, i, j, z);
        if (this.b.a() == 0) {
            actionMode.finish();
        }
    }
}
