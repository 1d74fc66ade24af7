/*
 * Styles Android views from stylesheet rules through static methods that share static state.
 * loadStyleSheet picks and caches a sheet by name and, on its first enabled call, registers the
 * fonts in assets/fonts. applyStyle reads the declarations matched for one view and turns them
 * into layout parameters, backgrounds and text attributes, with parseDimension converting size
 * strings. getConfigProperty builds a Properties table once and answers lookups from it, and
 * describeItem builds the space-separated class list for a media item.
 */
package com.lormeno.twintv.ui.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletec.freestyle.a_2;
import com.ixletec.freestyle.b.c_2;
import com.ixletec.freestyle.b.e_2;
import com.ixletec.freestyle.b.g_2;
import com.ixletec.freestyle.b.i_2;
import com.ixletec.freestyle.c.v;
import com.ixletec.freestyle.c.y;
import com.ixletec.freestyle.cg.b.n;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.LabelItem;
import com.lormeno.twintv.data.entities.MediaItem;
import com.lormeno.twintv.data.entities.MediaItem2;
import com.lormeno.twintv.data.entities.Reminder;
import com.lormeno.twintv.data2.content.PlaceholderEntity;
import com.lormeno.twintv.data2.content.Recording;
import com.lormeno.twintv.ui.views.components.ZWTextView;

import it.sephiroth.android.library.widget.AbsHListView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class IxletecStyler {
    /**
     * Sheets already loaded, keyed by style name, so loading a name a second time reuses the
     * stored sheet.
     */
    private static Map styleCache = new HashMap();
    private static g_2 currentSheet;
    private static String currentStyle;
    /**
     * Set after the first enabled loadStyleSheet call, so the font scan runs only once.
     */
    public static boolean initialized = false;
    /**
     * When false, loadStyleSheet records the style name but loads no sheet and registers no fonts.
     */
    public static boolean enabled=true;
    private static Properties config = null;

    /**
     * currentStyle is set before the enabled check, so getCurrentStyle reports the requested name
     * even when styling is off.
     */
    public static void loadStyleSheet(Context context, String style) {
        currentStyle = style;
        if(enabled) {
            currentSheet = (g_2)styleCache.get(style);
            if(currentSheet == null) {
                currentSheet = a_2.a(context, style);
                styleCache.put(style, currentSheet);
            }

            g_2.a(currentSheet, i_2.a);
            if(!initialized) {
                try {
                    // Each .ttf file is registered under its name without the extension, so
                    // Title.ttf becomes Title. Any exception stops the scan with a printed trace,
                    // but initialized is still set, so the scan is not retried.
                    String[] fontFiles = context.getApplicationContext().getAssets().list("fonts");

                    for(int i = 0; i < fontFiles.length; ++i) {
                        String fontFile = fontFiles[i];
                        if(fontFile.endsWith(".ttf")) {
                            Typeface typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/" + fontFile);
                            com.ixletec.freestyle.b.e.a.a(fontFile.substring(0, fontFile.length() - 4), typeface);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                initialized = true;
            }
        }

    }

    /**
     * Nothing happens for a null view. A given parent picks the LayoutParams type used when the
     * view has none, and is stored on the view in a WeakReference, which does not keep it from
     * being collected. If e_2.b returns null, nothing after the tagging steps runs.
     */
    public static void applyStyle(View view, String styleClass, String styleId, String styleQualifier, View parent) {
        if(view==null){
            return;
        }
        if(styleId == null) {
            styleId = y.c(view);
        }

        y.a(view, styleClass,false);
        y.b(view, styleId);
        y.a(view, styleQualifier);
        if(parent != null) {
            view.setTag(-2147483642, new WeakReference(parent));
        }

        HashMap styles = new HashMap();
        List ruleSets = e_2.b(view);
        if(ruleSets != null) {
            List declarations = c_2.a(ruleSets).a();
            Iterator iterator = declarations.iterator();

            while(iterator.hasNext()) {
                com.ixletec.freestyle.b.a_2 declaration = (com.ixletec.freestyle.b.a_2)iterator.next();
                String property = declaration.a();
                // The prefix is nine characters long, so "-android-width" is handled as "width".
                if(property.startsWith("-android-")) {
                    property = property.substring(9);
                }

                // Text colors keep j(). Background colors keep j() when it is not null and
                // otherwise store s() under the name plus "-gradient", which is how
                // "background-color-gradient" gets filled. text-shadow and the two radius names
                // have their own readers, and any other property keeps v(). A later declaration of
                // the same name replaces an earlier one.
                if(!"color".equals(property) && !"color-highlighted".equals(property) && !"color-disabled".equals(property)) {
                    if(!"background-color".equals(property) && !"background-color-highlighted".equals(property)) {
                        if("text-shadow".equals(property)) {
                            styles.put(property, declaration.i(DisplayUtils.getMetrics()));
                        } else if("border-radius".equals(property)) {
                            styles.put(property, declaration.b(new DisplayMetrics()));
                        } else if("corner-radius".equals(property)) {
                            styles.put(property, declaration.d(new DisplayMetrics()));
                        } else {
                            styles.put(property, declaration.v());
                        }
                    } else if(declaration.j() != null) {
                        styles.put(property, declaration.j());
                    } else {
                        styles.put(property + "-gradient", declaration.s());
                    }
                } else {
                    styles.put(property, declaration.j());
                }
            }

            String top = (String)styles.get("top");
            String left = (String)styles.get("left");
            String width = (String)styles.get("width");
            String height = (String)styles.get("height");
            String marginRight = (String)styles.get("margin-right");
            Integer backgroundColor = (Integer)styles.get("background-color");
            n backgroundGradient = (n)styles.get("background-color-gradient");
            Integer backgroundColorHighlighted = (Integer)styles.get("background-color-highlighted");
            Float cornerRadius = (Float)styles.get("corner-radius");
            List borderRadius = (List)styles.get("border-radius");
            android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(-2, -2);
            if(parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup)parent;
                if(group instanceof AbsListView) {
                    params = new AbsListView.LayoutParams(-2, -2);
                } else if(group instanceof AbsHListView) {
                    params = new AbsHListView.LayoutParams(-2, -2);
                } else if(group instanceof RelativeLayout) {
                    params = new RelativeLayout.LayoutParams(-2, -2);
                } else {
                    params = new android.view.ViewGroup.LayoutParams(-2, -2);
                }
            }

            android.view.ViewGroup.LayoutParams currentParams = view.getLayoutParams();
            // Existing LayoutParams are always edited in place. When the view has none and no top,
            // left, width or height is declared, params becomes null and the steps below never
            // touch it.
            if(currentParams != null || top == null && left == null && width == null && height == null) {
                params = currentParams;
            }

            boolean changed;
            // changed records whether setLayoutParams is needed at the end, so a view whose size
            // and margins are untouched is not laid out again.
            if(width == null && height == null) {
                changed = false;
            } else {
                if(width != null) {
                    params.width = parseDimension(width);
                }

                if(height != null) {
                    params.height = parseDimension(height);
                }

                changed = true;
            }

            // Margins are only written when the params support them, as
            // RelativeLayout.LayoutParams do.
            if(params instanceof ViewGroup.MarginLayoutParams) {
                if(top != null) {
                    ((ViewGroup.MarginLayoutParams)params).topMargin = parseDimension(top);
                    changed = true;
                }

                if(left != null) {
                    ((ViewGroup.MarginLayoutParams)params).leftMargin = parseDimension(left);
                    changed = true;
                }

                if(marginRight != null) {
                    ((ViewGroup.MarginLayoutParams)params).rightMargin = parseDimension(marginRight);
                    changed = true;
                }
            }

            GradientDrawable drawable;
            // corner-radius wins over border-radius, and either needs background-color; a
            // corner-radius of 3 gives a 12 pixel radius after the times-4 scaling.
            if(backgroundColor != null && cornerRadius != null) {
                drawable = new GradientDrawable();
                drawable.setCornerRadius(4.0F*cornerRadius);
                drawable.setColor(backgroundColor.intValue());
                view.setBackgroundDrawable(drawable);
            } else if(backgroundColor != null && borderRadius != null && borderRadius.size() >= 4) {
                drawable = new GradientDrawable();
                // The b and c values of the first four entries, each times 4, fill the x/y pairs
                // that setCornerRadii reads as top-left, top-right, bottom-right and bottom-left;
                // any entries past the fourth are ignored.
                float[] radii = new float[]{((v)borderRadius.get(0)).b*4, ((v)borderRadius.get(0)).c*4, ((v)borderRadius.get(1)).b*4, ((v)borderRadius.get(1)).c*4, ((v)borderRadius.get(2)).b*4, ((v)borderRadius.get(2)).c*4, ((v)borderRadius.get(3)).b*4, ((v)borderRadius.get(3)).c*4};
                drawable.setCornerRadii(radii);
                drawable.setColor(backgroundColor.intValue());
                view.setBackgroundDrawable(drawable);
            } else if(backgroundColor != null) {
                // With no radius the background is a state list. The pressed color is added before
                // the empty state set, because the empty set matches every state and the first
                // match wins.
                StateListDrawable stateDrawable = new StateListDrawable();
                if(backgroundColorHighlighted != null) {
                    stateDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(backgroundColorHighlighted.intValue()));
                }

                stateDrawable.addState(new int[0], new ColorDrawable(backgroundColor.intValue()));
                view.setBackgroundDrawable(stateDrawable);
            }
            // Runs after the color branches, so a gradient with at least two colors replaces any
            // background set above; only its first two colors are used, top to bottom.
            if(backgroundGradient != null && backgroundGradient instanceof com.ixletec.freestyle.cg.b.b && ((com.ixletec.freestyle.cg.b.b)backgroundGradient).b.size() >= 2) {
                view.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{((Integer)((com.ixletec.freestyle.cg.b.b)backgroundGradient).b.get(0)).intValue(), ((Integer)((com.ixletec.freestyle.cg.b.b)backgroundGradient).b.get(1)).intValue()}));
            }

            if(changed) {
                view.setLayoutParams(params);
            }

            if(view instanceof TextView) {
                TextView textView = (TextView)view;
                String fontFamily = (String)styles.get("font-family");
                String fontWeight = (String)styles.get("font-weight");
                if(fontWeight == null) {
                    fontWeight = "normal";
                }

                String fontStyle = (String)styles.get("font-style");
                if(fontStyle == null) {
                    fontStyle = "normal";
                }

                String fontSize = (String)styles.get("font-size");
                Integer color = (Integer)styles.get("color");
                Integer colorHighlighted = (Integer)styles.get("color-highlighted");
                Integer colorDisabled = (Integer)styles.get("color-disabled");
                com.ixletec.freestyle.cg.d.c shadow = (com.ixletec.freestyle.cg.d.c)styles.get("text-shadow");
                // Cleared first, so a view styled again loses an earlier shadow when the new rules
                // have none or have one with zero offsets.
                textView.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
                if(shadow instanceof com.ixletec.freestyle.cg.d.a) {
                    com.ixletec.freestyle.cg.d.a dropShadow = (com.ixletec.freestyle.cg.d.a)shadow;
                    // A shadow with both offsets zero is skipped; otherwise the blur radius is
                    // fixed at 0.5.
                    if(dropShadow.c() != 0.0F || dropShadow.d() != 0.0F) {
                        textView.setShadowLayer(0.5F, dropShadow.c(), dropShadow.d(), dropShadow.b());
                    }
                }

                if(fontFamily != null) {
                    textView.setTag(-2147483640, fontFamily);
                }

                // Weight and style default to "normal" above, while fontFamily may still be null;
                // a null typeface leaves the current one in place.
                Typeface typeface = com.ixletec.freestyle.b.e.a.a(fontFamily, fontWeight, fontStyle);
                if(typeface != null) {
                    textView.setTypeface(typeface);
                }

                if(fontSize != null) {
                    // The suffix picks the unit: "18px" becomes dpToPx(18) set as raw pixels,
                    // while "14pt" becomes 14 set as scaled pixels.
                    textView.setTextSize(fontSize.endsWith("px") ? TypedValue.COMPLEX_UNIT_PX : TypedValue.COMPLEX_UNIT_SP, parseDimension(fontSize));
                }

                if(color != null) {
                    // ColorStateList takes the first matching state set, so selected views get
                    // color-highlighted, other enabled views get color, and the rest get
                    // color-disabled; a missing variant falls back to color.
                    textView.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {android.R.attr.state_enabled}, new int[0]}, new int[]{colorHighlighted == null?color.intValue():colorHighlighted.intValue(), color.intValue(), colorDisabled == null?color.intValue():colorDisabled.intValue()}));
                    textView.setLinkTextColor(color.intValue());
                }

                // Any text-transform other than "uppercase", including none, turns capitals off,
                // so restyling undoes an earlier uppercase.
                if(textView instanceof ZWTextView) {
                    String textTransform = (String)styles.get("text-transform");
                    ((ZWTextView)textView).setAllCapitals("uppercase".equals(textTransform));
                }
            }

            // An EditText, already styled as a TextView above, gets its hint color from a
            // throwaway TextView styled as a "label" with the "placeHolder" qualifier under the
            // EditText. The recursion stops because that TextView is not an EditText.
            if(view instanceof EditText) {
                EditText editText = (EditText)view;
                TextView hintView = new TextView(editText.getContext());
                applyStyle(hintView, "label", null, "placeHolder", editText);
                editText.setHintTextColor(hintView.getTextColors());
            }
        }

    }

    /**
     * Maps "auto" to -2 and "100%" or "100.0%" to -1, the ViewGroup.LayoutParams values of
     * WRAP_CONTENT and MATCH_PARENT. Numbers are truncated: "12.7px" is read as 12 and passed
     * through DisplayUtils.dpToPx, while "12.7pt" returns 12 unchanged. Any other suffix, such as
     * "50%", throws a RuntimeException out of applyStyle.
     */
    private static int parseDimension(String value) {
        String number;
        int result;
        if("auto".equals(value)) {
            result = -2;
        } else if(!"100%".equals(value) && !"100.0%".equals(value)) {
            if(value.endsWith("px")) {
                number = value.substring(0, value.length() - 2);
                result = (int)Float.parseFloat(number);
                result = DisplayUtils.dpToPx(result);
            } else {
                if(!value.endsWith("pt")) {
                    throw new RuntimeException("CSSUtilities.getDimension: Unsupported dimension " + value);
                }

                number = value.substring(0, value.length() - 2);
                result = (int)Float.parseFloat(number);
            }
        } else {
            result = -1;
        }

        return result;
    }

    /**
     * The first call fills config from every declaration in the rule sets e_2.b finds for a
     * throwaway View given to y.c with "twintv-config"; a later declaration of the same name
     * replaces an earlier one. The table is never rebuilt, so if no rule sets are found it stays
     * empty and every key gives null from then on.
     */
    public static String getConfigProperty(Context context, String key) {
            if (config == null) {
                config = new Properties();
                View view = new View(context);
                y.c(view, "twintv-config");
                List ruleSets = e_2.b(view);
                if(ruleSets != null) {
                    Iterator iterator = ruleSets.iterator();

                    while(iterator.hasNext()) {
                        c_2 ruleSet = (c_2)iterator.next();
                        List declarations = ruleSet.a();
                        Iterator declarationIterator = declarations.iterator();

                        while(declarationIterator.hasNext()) {
                            com.ixletec.freestyle.b.a_2 declaration = (com.ixletec.freestyle.b.a_2)declarationIterator.next();
                            config.setProperty(declaration.a(), declaration.v());
                        }
                    }
                } else {
                    Log.e("TWINTV", "!!! 'nexxmobile-common' dependency is missing");
                }
            }

            return config.getProperty(key,null);
    }

    /**
     * Starts from "item" and appends one class for each type the item matches, plus a timing class
     * and an availability class for events (ended is checked before on air) and read or unread for
     * entity Reminders. For example, an Event that has not ended, is on air and playable, and
     * matches no other type gives "item event current available".
     */
    public static String describeItem(MediaItem item) {
        String classes = "item";
        if(item instanceof Event) {
            classes = classes + " event";
        }

        if(item instanceof MediaItem2) {
            classes = classes + " app";
        }

        if(item instanceof Recording) {
            classes = classes + " recording";
        }

        if(item instanceof com.lormeno.twintv.data2.content.Reminder) {
            classes = classes + " reminder";
        }

        if(item instanceof Asset) {
            classes = classes + " asset";
        }

        if(item instanceof Catalog) {
            classes = classes + " catalog";
        }

        if(item instanceof Channel) {
            classes = classes + " channel";
        }

        if(item instanceof Reminder) {
            classes = classes + " message";
        }

        if(item instanceof LabelItem) {
            classes = classes + " promotion";
        }

        if(item instanceof PlaceholderEntity) {
            classes = classes + " dummy";
        }

        if(item instanceof Event) {
            Event event = (Event)item;
            if(event.hasEnded()) {
                classes = classes + " past";
            } else if(event.isOnAir()) {
                classes = classes + " current";
            } else {
                classes = classes + " future";
            }

            if(event.isPlayable()) {
                classes = classes + " available";
            } else {
                classes = classes + " unavailable";
            }
        }

        if(item instanceof Reminder) {
            if(((Reminder)item).isNotify()) {
                classes = classes + " read";
            } else {
                classes = classes + " unread";
            }
        }

        return classes;
    }

    /**
     * The name last passed to loadStyleSheet, or null before any call.
     */
    public static String getCurrentStyle() {
        return currentStyle;
    }
}
