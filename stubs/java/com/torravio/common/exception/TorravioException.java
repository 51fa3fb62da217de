// Stand-in for the host framework: the unchecked business error with a code and a formatted message.
package com.torravio.common.exception;

import java.text.MessageFormat;

public class TorravioException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String code;

    public TorravioException(String code, String message) {
        super(message);
        this.code = code;
    }

    public TorravioException(String code, String message, Object... params) {
        super(format(message, params));
        this.code = code;
    }

    public TorravioException(String code, String message, Throwable cause, Object... params) {
        super(format(message, params), cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The message is a MessageFormat pattern only when parameters are given.
     */
    private static String format(String message, Object[] params) {
        if (message == null || params == null || params.length == 0) {
            return message;
        }
        return MessageFormat.format(message, params);
    }
}
