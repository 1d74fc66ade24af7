/*
 * Stand-in for the Freestyle CSS engine (com.ixletec.freestyle, no registry serves it): finds the
 * rule sets of the style sheet in use that match a view.
 */
package com.ixletec.freestyle.b;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class e_2 {

    private e_2() {
    }

    /** The rule sets matching view, least specific first (then in sheet order), or null when none matches. */
    public static List b(View view) {
        final List<c_2> matched = new ArrayList<c_2>();
        final List<Integer> specificity = new ArrayList<Integer>();
        for (g_2 sheet : g_2.inUse()) {
            for (c_2 ruleSet : sheet.ruleSets) {
                int s = ruleSet.match(view);
                if (s >= 0) {
                    matched.add(ruleSet);
                    specificity.add(s);
                }
            }
        }
        if (matched.isEmpty()) {
            return null;
        }
        List<Integer> index = new ArrayList<Integer>();
        for (int i = 0; i < matched.size(); i++) {
            index.add(i);
        }
        Collections.sort(index, new Comparator<Integer>() {
            @Override
            public int compare(Integer x, Integer y) {
                int bySpecificity = Integer.compare(specificity.get(x), specificity.get(y));
                return bySpecificity != 0 ? bySpecificity : Integer.compare(x, y);
            }
        });
        List<c_2> result = new ArrayList<c_2>();
        for (int i : index) {
            result.add(matched.get(i));
        }
        return result;
    }
}
