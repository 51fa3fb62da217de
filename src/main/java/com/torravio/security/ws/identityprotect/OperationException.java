package com.torravio.security.ws.identityprotect;

/**
 * A failed Identity Protect call: the code and message the service answered.
 */
public class OperationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The service's answer code, kept apart from the message so callers can branch on it.
     */
    private final int code;

    public OperationException(int code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * Also keeps the underlying cause when the call itself failed.
     */
    public OperationException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
