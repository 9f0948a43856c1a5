// Stand-in for the third-party player SDK (its runtime can't be had here): the error the player
// reports to its listeners.
package com.branovex.android.player.exceptions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A player error with a type and a code. {@link #getErrorData()} holds both under "type" and
 * "code".
 */
public class BranovexPlayerException extends Exception {

    private final Map<String, Object> errorData = new HashMap<>();

    public BranovexPlayerException(int type, int code, String message) {
        super(message);
        errorData.put("type", type);
        errorData.put("code", code);
    }

    /**
     * The error details by key.
     */
    public Map<String, Object> getErrorData() {
        return Collections.unmodifiableMap(errorData);
    }

    /**
     * The message of the cause when there is one with a message, else this error's message.
     */
    public String getCauseMessage() {
        Throwable cause = getCause();
        if (cause != null && cause.getMessage() != null) {
            return cause.getMessage();
        }
        return getMessage();
    }
}
