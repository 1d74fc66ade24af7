/*
 * An exception whose message acts as a key. getErrorCode maps the message to an ErrorCode and
 * falls back to undefined on any failure. getErrorResponse looks the message up as a system
 * message in the session profile.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data2.content.SystemMessage;
import com.lormeno.twintv.data.entities.SessionData;

public final class HandlerException extends Exception {
	
    public HandlerException(String message) {
        super(message);
    }

    public final ErrorCode getErrorCode() {
        ErrorCode errorCode;
        try {
            errorCode = ErrorCode.fromText(getMessage());
        } catch (Exception e) {
            errorCode = ErrorCode.undefined;
        }
        return errorCode;
    }

    public final SystemMessage getErrorResponse() {
        SystemMessage systemMessage;
        SessionData sessionData = SessionData.getInstance();
        systemMessage = sessionData.getProfile().getSystemMessage(getMessage());
        return systemMessage;
    }
}
