/*
 * Stand-in for the HListView library (it.sephiroth.android.library.widget, no registry serves it):
 * the choice modes taken by HListView.b(int).
 */
package it.sephiroth.android.library.widget;

public final class h {
    /** No item stays checked. */
    public static final int a = 0;
    /** The last clicked item stays checked (activated). */
    public static final int b = 1;

    private h() {
    }
}
