/*
 * Answers variables in system message bodies for ApplicationSettings.getSystemMessage: an optional
 * caller resolver is asked first, then ERRORMESSAGE and PHONE are answered from the requested key
 * and the session.
 */
package com.lormeno.twintv.data2.content;

import com.lormeno.twintv.data.entities.ProgramInfo;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data2.async.VariableResolver;

final class MessageVariableResolver implements VariableResolver {
    final ApplicationSettings settings;
    final VariableResolver delegate;
    final String errorMessage;

    MessageVariableResolver(
        ApplicationSettings s,
        VariableResolver r,
        String errorMessage) {
        this.settings = s;
        this.delegate = r;
        this.errorMessage = errorMessage;
    }

    @Override
    public final String getVariableValue(String name) {
        // A non-empty delegate answer wins; null or empty falls through to the built-in names.
        String value = delegate != null ? delegate.getVariableValue(name) : null;
        if (value != null && value.length() > 0) {
            return value;
        }
        // ERRORMESSAGE gives the requested key, PHONE the primary item's code or "---", and any
        // other name an empty string.
        if ("ERRORMESSAGE".equals(name)) {
            value = errorMessage;
        } else if ("PHONE".equals(name)) {
            ProgramInfo item = SessionData.getInstance().getPrimaryItem();
            value = item == null ? null : item.getCode();
            if (value == null) {
                value = "---";
            }
        } else {
            value = "";
        }
        return value;
    }
}
