/*
 * Stand-in for the Freestyle CSS engine (com.ixletec.freestyle, no registry serves it): one
 * declaration (name: value) and its value read as text, colour, paint, number, corner radii or
 * shadow. Colours: #rgb, #rrggbb, #rrggbbaa, rgb(), rgba(), transparent and Android's colour names.
 * Lengths are read as plain numbers (px).
 */
package com.ixletec.freestyle.b;

import android.graphics.Color;
import android.util.DisplayMetrics;

import com.ixletec.freestyle.c.v;
import com.ixletec.freestyle.cg.b.b;
import com.ixletec.freestyle.cg.b.n;
import com.ixletec.freestyle.cg.b.q;
import com.ixletec.freestyle.cg.d.c;

import java.util.ArrayList;
import java.util.List;

public final class a_2 {

    private final String name;
    private final String value;

    a_2(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /** The property name. */
    public String a() {
        return name;
    }

    /** The value as text, without surrounding quotes. */
    public String v() {
        if (value.length() >= 2 && (value.startsWith("\"") && value.endsWith("\"") || value.startsWith("'") && value.endsWith("'"))) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    /** The value as a colour, or null when it is not one. */
    public Integer j() {
        return color(value);
    }

    /** The value as a paint: a gradient or a solid colour, or null. */
    public n s() {
        String lower = value.toLowerCase();
        if (lower.startsWith("linear-gradient(") && lower.endsWith(")")) {
            b gradient = new b();
            for (String stop : splitTopLevel(value.substring(value.indexOf('(') + 1, value.length() - 1), ',')) {
                List<String> tokens = splitTopLevel(stop.trim(), ' ');
                Integer stopColor = tokens.isEmpty() ? null : color(tokens.get(0));
                if (stopColor != null) {
                    gradient.b.add(stopColor);
                }
            }
            return gradient;
        }
        Integer solid = color(value);
        return solid == null ? null : new q(solid);
    }

    /** The value as a number. */
    public float d(DisplayMetrics metrics) {
        return number(value);
    }

    /** The corner radii (top-left, top-right, bottom-right, bottom-left) given by one to four lengths. */
    public List b(DisplayMetrics metrics) {
        List<String> tokens = splitTopLevel(value, ' ');
        List<v> radii = new ArrayList<v>();
        if (tokens.isEmpty()) {
            return radii;
        }
        int[][] pick = {{0, 0, 0, 0}, {0, 1, 0, 1}, {0, 1, 2, 1}, {0, 1, 2, 3}};
        int[] order = pick[Math.min(tokens.size(), 4) - 1];
        for (int i : order) {
            float r = number(tokens.get(i));
            radii.add(new v(r, r));
        }
        return radii;
    }

    /** The value as a shadow: x and y offsets, an optional blur and a colour (black if none); null for none. */
    public c i(DisplayMetrics metrics) {
        if (value.equalsIgnoreCase("none")) {
            return null;
        }
        int shadowColor = Color.BLACK;
        List<Float> lengths = new ArrayList<Float>();
        for (String token : splitTopLevel(value, ' ')) {
            Integer tokenColor = color(token);
            if (tokenColor != null) {
                shadowColor = tokenColor;
            } else {
                lengths.add(number(token));
            }
        }
        return new com.ixletec.freestyle.cg.d.a(shadowColor,
                lengths.size() > 0 ? lengths.get(0) : 0f, lengths.size() > 1 ? lengths.get(1) : 0f);
    }

    private static float number(String text) {
        String digits = text.trim().replaceAll("^([-+]?[0-9]*\\.?[0-9]+).*$", "$1");
        try {
            return Float.parseFloat(digits);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    private static Integer color(String text) {
        String s = text.trim().toLowerCase();
        try {
            if (s.startsWith("#")) {
                String hex = s.substring(1);
                if (hex.length() == 3) {
                    hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
                }
                if (hex.length() == 6) {
                    return 0xff000000 | Integer.parseInt(hex, 16);
                }
                if (hex.length() == 8) {
                    long rgba = Long.parseLong(hex, 16);
                    return (int) ((rgba >>> 8) | ((rgba & 0xff) << 24));
                }
                return null;
            }
            if ((s.startsWith("rgb(") || s.startsWith("rgba(")) && s.endsWith(")")) {
                String[] parts = s.substring(s.indexOf('(') + 1, s.length() - 1).split(",");
                int alpha = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
                return Color.argb(alpha, Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                        Integer.parseInt(parts[2].trim()));
            }
            if (s.equals("transparent")) {
                return Color.TRANSPARENT;
            }
            if (s.matches("[a-z]+")) {
                return Color.parseColor(s);
            }
        } catch (IllegalArgumentException e) {
            // not a colour
        }
        return null;
    }

    private static List<String> splitTopLevel(String text, char separator) {
        List<String> parts = new ArrayList<String>();
        StringBuilder part = new StringBuilder();
        int depth = 0;
        for (char ch : text.toCharArray()) {
            if (ch == '(') {
                depth++;
            } else if (ch == ')') {
                depth--;
            }
            if (depth == 0 && (ch == separator || separator == ' ' && Character.isWhitespace(ch))) {
                if (part.toString().trim().length() > 0) {
                    parts.add(part.toString().trim());
                }
                part.setLength(0);
            } else {
                part.append(ch);
            }
        }
        if (part.toString().trim().length() > 0) {
            parts.add(part.toString().trim());
        }
        return parts;
    }
}
