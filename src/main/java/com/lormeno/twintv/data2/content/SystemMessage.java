/*
 * Holds one system message: title, body, the keys it is registered under and an optional help
 * button. getBody replaces %phone and %operator with session values and stores the result, so each
 * placeholder is replaced once and later calls return the stored text. getDefaultHelpButton builds
 * a help button from config when none was given and keeps it.
 */
package com.lormeno.twintv.data2.content;

import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data.entities.ProgramInfo;
import com.lormeno.twintv.data.entities.SessionData;

import java.util.List;

public final class SystemMessage {

    private String         title;
    private String         body;
    private List           keys;
    private ProductGroup helpButton;

    /**
     * Leaves helpButton null, which getDefaultHelpButton may fill later.
     */
    public SystemMessage(String title, String body, List keys) {
        this.title = title;
        this.body = body;
        this.keys = keys;
    }

    public SystemMessage(String title, String body, List keys, ProductGroup helpButton) {
        this.title = title;
        this.body = body;
        this.keys = keys;
        this.helpButton = helpButton;
    }

    public final String getTitle() {
        return title;
    }

    public final String getBody() {
        // %phone becomes the primary item's code, or "---" when there is no item or no code.
        if (body != null && body.contains("%phone")) {
            ProgramInfo item = SessionData.getInstance().getPrimaryItem();
            String phone = item == null ? null : item.getCode();
            body = body.replace("%phone", phone == null ? "---" : phone);
        }
        // %operator becomes the session's user id.
        if (body != null && body.contains("%operator")) {
            String operator = SessionData.getInstance().getUserId();
            body = body.replace("%operator", operator);
        }
        return body;
    }

    public final void setHelpButton(ProductGroup helpButton) {
        this.helpButton = helpButton;
    }

    public final ProductGroup getHelpButton() {
        return this.helpButton;
    }

    /**
     * Needs both config values; if either is missing it returns null and tries again next call.
     * Once built, the button is stored, so getHelpButton returns it too.
     */
    public final ProductGroup getDefaultHelpButton() {
        if (this.helpButton == null) {
            String title = Settings2.getConfig("SystemMessage.UiControl.title", null);
            String action = Settings2.getConfig("SystemMessage.UiControl.action", null);
            if (title != null && action != null) {
                helpButton = new ProductGroup("defaultHelpButton", title);
                helpButton.setCode(title);
                helpButton.setUrl(action);
            }
        }
        return helpButton;
    }

    public final List getKeys() {
        return keys;
    }

}
