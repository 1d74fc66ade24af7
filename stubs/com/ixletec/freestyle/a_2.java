/*
 * Stand-in for the Freestyle CSS engine (com.ixletec.freestyle, no registry serves it): loads a
 * style sheet from the app's assets. Written from IxletecStyler's calls.
 */
package com.ixletec.freestyle;

import android.content.Context;

import com.ixletec.freestyle.b.g_2;

public final class a_2 {

    private a_2() {
    }

    /** Reads and parses the style sheet at the given assets path; a missing file gives an empty sheet. */
    public static g_2 a(Context context, String path) {
        g_2 sheet = new g_2();
        sheet.a(context.getApplicationContext(), path);
        return sheet;
    }
}
