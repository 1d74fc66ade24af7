/*
 * Stand-in for the Freestyle CSS engine (com.ixletec.freestyle, no registry serves it): the CSS
 * names of a view (element name, style classes, style id), kept in view tags, and the parent used
 * when matching (the styling parent set by IxletecStyler in tag -2147483642, else the view's parent).
 */
package com.ixletec.freestyle.c;

import android.view.View;
import android.view.ViewParent;

import java.lang.ref.WeakReference;

public final class y {

    private static final int TAG_ELEMENT = -2147483647;
    private static final int TAG_CLASS = -2147483646;
    private static final int TAG_ID = -2147483645;
    private static final int TAG_PARENT = -2147483642;

    private y() {
    }

    /** Sets the element name (e.g. "label"); restyle is not used: styling is applied by the caller. */
    public static void a(View view, String element, boolean restyle) {
        c(view, element);
    }

    /** Sets the element name. */
    public static void c(View view, String element) {
        view.setTag(TAG_ELEMENT, element);
    }

    /** Sets the style classes, separated by spaces. */
    public static void b(View view, String styleClass) {
        view.setTag(TAG_CLASS, styleClass);
    }

    /** The style classes. */
    public static String c(View view) {
        return (String) view.getTag(TAG_CLASS);
    }

    /** Sets the style id. */
    public static void a(View view, String id) {
        view.setTag(TAG_ID, id);
    }

    public static String elementOf(View view) {
        return (String) view.getTag(TAG_ELEMENT);
    }

    public static String idOf(View view) {
        return (String) view.getTag(TAG_ID);
    }

    public static View parentOf(View view) {
        Object tag = view.getTag(TAG_PARENT);
        if (tag instanceof WeakReference && ((WeakReference<?>) tag).get() instanceof View) {
            return (View) ((WeakReference<?>) tag).get();
        }
        ViewParent parent = view.getParent();
        return parent instanceof View ? (View) parent : null;
    }
}
