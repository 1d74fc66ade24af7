/*
 * Stand-in for the Freestyle CSS engine (com.ixletec.freestyle, no registry serves it): a rule set
 * (its selectors and declarations).
 */
package com.ixletec.freestyle.b;

import android.view.View;

import com.ixletec.freestyle.c.y;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class c_2 {

    final int order;
    final List<Selector> selectors = new ArrayList<Selector>();
    final List<a_2> declarations = new ArrayList<a_2>();

    c_2(int order) {
        this.order = order;
    }

    /** One rule set holding the declarations of ruleSets in order; a later one of the same name replaces an earlier one. */
    public static c_2 a(List ruleSets) {
        Map<String, a_2> merged = new LinkedHashMap<String, a_2>();
        for (Object ruleSet : ruleSets) {
            for (a_2 declaration : ((c_2) ruleSet).declarations) {
                merged.remove(declaration.a());
                merged.put(declaration.a(), declaration);
            }
        }
        c_2 result = new c_2(0);
        result.declarations.addAll(merged.values());
        return result;
    }

    /** The declarations. */
    public List a() {
        return declarations;
    }

    /** Specificity of the most specific selector matching view, or -1 when none matches. */
    int match(View view) {
        int best = -1;
        for (Selector selector : selectors) {
            if (selector.matches(view)) {
                best = Math.max(best, selector.specificity);
            }
        }
        return best;
    }

    /** A selector: compound parts (element, #id, .class) joined by descendant or child combinators. */
    static final class Selector {
        private final List<String[]> parts = new ArrayList<String[]>();
        private final List<Boolean> childOf = new ArrayList<Boolean>();
        final int specificity;

        Selector(String text) {
            int ids = 0;
            int classes = 0;
            int elements = 0;
            boolean child = false;
            for (String token : text.replace(">", " > ").trim().split("\\s+")) {
                if (token.equals(">")) {
                    child = true;
                    continue;
                }
                // A compound: [element]{#id|.class|:pseudo}, split before each # . :
                String[] compound = token.split("(?=[#.:])");
                for (String simple : compound) {
                    if (simple.startsWith("#")) {
                        ids++;
                    } else if (simple.startsWith(".") || simple.startsWith(":")) {
                        classes++;
                    } else if (!simple.equals("*") && simple.length() > 0) {
                        elements++;
                    }
                }
                parts.add(compound);
                childOf.add(child);
                child = false;
            }
            specificity = ids * 10000 + classes * 100 + elements;
        }

        boolean matches(View view) {
            return matchFrom(parts.size() - 1, view);
        }

        private boolean matchFrom(int index, View view) {
            if (!matchesCompound(parts.get(index), view)) {
                return false;
            }
            if (index == 0) {
                return true;
            }
            View ancestor = y.parentOf(view);
            if (childOf.get(index)) {
                return ancestor != null && matchFrom(index - 1, ancestor);
            }
            for (; ancestor != null; ancestor = y.parentOf(ancestor)) {
                if (matchFrom(index - 1, ancestor)) {
                    return true;
                }
            }
            return false;
        }

        private static boolean matchesCompound(String[] compound, View view) {
            String classes = y.c(view);
            List<String> classList = classes == null ? new ArrayList<String>() : Arrays.asList(classes.trim().split("\\s+"));
            for (String simple : compound) {
                if (simple.length() == 0 || simple.equals("*")) {
                    continue;
                }
                if (simple.startsWith("#")) {
                    if (!simple.substring(1).equals(y.idOf(view))) {
                        return false;
                    }
                } else if (simple.startsWith(".")) {
                    if (!classList.contains(simple.substring(1))) {
                        return false;
                    }
                } else if (simple.startsWith(":")) {
                    // A state pseudo-class cannot be known when styling: such a rule does not apply.
                    return false;
                } else if (!simple.equals(y.elementOf(view))) {
                    return false;
                }
            }
            return true;
        }
    }
}
