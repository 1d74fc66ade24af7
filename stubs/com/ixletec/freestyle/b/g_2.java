/*
 * Stand-in for the Freestyle CSS engine (com.ixletec.freestyle, no registry serves it): a parsed
 * style sheet, and the sheet currently in use. Supports rules with element, #id and .class
 * selectors joined by descendant (space) and child (>) combinators, selector groups, comments and
 * @import of another assets file; other at-rules are skipped.
 */
package com.ixletec.freestyle.b;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class g_2 {

    private static final Map<i_2, g_2> current = new EnumMap<i_2, g_2>(i_2.class);
    private static final Pattern IMPORT = Pattern.compile("@import\\s+(?:url\\()?\\s*[\"']?([^\"')\\s;]+)[\"']?\\s*\\)?[^;]*;");

    final List<c_2> ruleSets = new ArrayList<c_2>();

    /** Makes sheet the one in use for origin. */
    public static void a(g_2 sheet, i_2 origin) {
        synchronized (current) {
            current.put(origin, sheet);
        }
    }

    static List<g_2> inUse() {
        synchronized (current) {
            return new ArrayList<g_2>(current.values());
        }
    }

    /** Parses the assets file at path (and the files it imports) into this sheet. */
    public void a(Context context, String path) {
        load(context, path, new HashSet<String>());
    }

    private void load(Context context, String path, Set<String> seen) {
        if (!seen.add(path)) {
            return;
        }
        String text = read(context, path);
        if (text == null) {
            Log.w("freestyle", "Style sheet not found: " + path);
            return;
        }
        text = text.replaceAll("(?s)/\\*.*?\\*/", "");
        Matcher m = IMPORT.matcher(text);
        while (m.find()) {
            String target = m.group(1);
            String dir = path.lastIndexOf('/') >= 0 ? path.substring(0, path.lastIndexOf('/') + 1) : "";
            load(context, target.startsWith("/") ? target.substring(1)
                    : read(context, dir + target) != null ? dir + target : target, seen);
        }
        parse(m.replaceAll(""));
    }

    private static String read(Context context, String path) {
        try {
            InputStream in = context.getAssets().open(path);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private void parse(String text) {
        int i = 0;
        while (i < text.length()) {
            int open = text.indexOf('{', i);
            if (open < 0) {
                return;
            }
            String prelude = text.substring(i, open).trim();
            int close = matchingBrace(text, open);
            String body = text.substring(open + 1, close < 0 ? text.length() : close);
            i = close < 0 ? text.length() : close + 1;
            if (prelude.startsWith("@")) {
                continue;
            }
            c_2 ruleSet = new c_2(ruleSets.size());
            for (String selector : prelude.split(",")) {
                if (selector.trim().length() > 0) {
                    ruleSet.selectors.add(new c_2.Selector(selector.trim()));
                }
            }
            for (String declaration : body.split(";")) {
                int colon = declaration.indexOf(':');
                if (colon > 0) {
                    String value = declaration.substring(colon + 1).replaceAll("(?i)!\\s*important", "").trim();
                    ruleSet.declarations.add(new a_2(declaration.substring(0, colon).trim().toLowerCase(), value));
                }
            }
            ruleSets.add(ruleSet);
        }
    }

    private static int matchingBrace(String text, int open) {
        int depth = 0;
        for (int i = open; i < text.length(); i++) {
            if (text.charAt(i) == '{') {
                depth++;
            } else if (text.charAt(i) == '}' && --depth == 0) {
                return i;
            }
        }
        return -1;
    }
}
