/*
 * Maps server error texts to constants. Each constant's text is either an explicit string or its
 * name with underscores turned into ": ", and fromText finds the constant by a case-insensitive
 * match on that text.
 */
package com.lormeno.twintv.data2.handlers;

public enum ErrorCode
{
    PlatformSecurityException_AuthenticationFailed,
    OperatorModuleException_DeviceNotRegistered,
    OperatorModuleException_ItemDoesntExist,
    OperatorModuleException_MaxNumberOfDevicesRegistered,
    OperatorModuleException_QuotaExceeded,
    SecurityServiceException_InvalidSession("SecurityServiceException: The session with id"),
    undefined;

    private final String text;

    private ErrorCode() {
        this.text = null;
    }

    private ErrorCode(String text) {
        this.text = text;
    }

    public final String getText() {
        // For example, OperatorModuleException_QuotaExceeded yields "OperatorModuleException:
        // QuotaExceeded".
        return this.text != null ? this.text : this.name().replace("_", ": ");
    }

    public static ErrorCode fromText(String text) {
        if (text != null) {
            ErrorCode[] constants;
            int count = (constants = values()).length;

            for(int index = 0; index < count; ++index) {
                ErrorCode code;
                if (text.equalsIgnoreCase((code = constants[index]).getText())) {
                    return code;
                }
            }
        }

        // Null text, or text with no exact match, throws rather than returning undefined; a text
        // that only starts with a known string also fails.
        throw new IllegalArgumentException("No constant with text " + text + " found");
    }
}
