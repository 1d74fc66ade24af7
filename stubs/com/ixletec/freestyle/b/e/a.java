/*
 * Stand-in for the Freestyle CSS engine (com.ixletec.freestyle, no registry serves it): the font
 * registry. Fonts are registered by name; a family is looked up with its weight and style.
 */
package com.ixletec.freestyle.b.e;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public final class a {

    private static final Map<String, Typeface> fonts = new HashMap<String, Typeface>();

    private a() {
    }

    /** Registers typeface under name. */
    public static synchronized void a(String name, Typeface typeface) {
        fonts.put(name.toLowerCase(), typeface);
    }

    /**
     * The typeface for a font-family value (names separated by commas) with a font-weight
     * ("bold" or 600 and up is bold) and font-style ("italic"/"oblique"). A registered
     * "Name-Bold", "Name-Italic" or "Name-BoldItalic" is used for the variant, else the
     * registered "Name" in that style; the generic families (sans-serif, serif, monospace...) come
     * from the system. Null when nothing is found.
     */
    public static synchronized Typeface a(String family, String weight, String style) {
        if (family == null) {
            return null;
        }
        boolean bold = "bold".equalsIgnoreCase(weight) || weight != null && weight.matches("[6-9]00");
        boolean italic = "italic".equalsIgnoreCase(style) || "oblique".equalsIgnoreCase(style);
        int flags = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
        String suffix = bold && italic ? "-bolditalic" : bold ? "-bold" : italic ? "-italic" : "";
        for (String candidate : family.split(",")) {
            String name = candidate.trim().replaceAll("^[\"']|[\"']$", "").toLowerCase();
            Typeface variant = fonts.get(name + suffix);
            if (variant != null) {
                return variant;
            }
            Typeface base = fonts.get(name);
            if (base != null) {
                return flags == 0 ? base : Typeface.create(base, flags);
            }
            if (name.matches("sans-serif.*|serif.*|monospace")) {
                return Typeface.create(name, flags);
            }
        }
        return null;
    }
}
