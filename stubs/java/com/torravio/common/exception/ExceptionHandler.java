// Stand-in for the host framework: turns an exception into the response sent back to the client.
package com.torravio.common.exception;

import com.torravio.dto.GeneralResponse;

public class ExceptionHandler {

    /** Code of every error that is not a TorravioException. */
    private static final String GENERIC_CODE = "GEN999";

    private final Throwable exception;

    /**
     * The language is accepted but not used: the module's messages are already in the user's language.
     */
    public ExceptionHandler(Throwable exception, String language) {
        this.exception = exception;
    }

    public GeneralResponse manage() {
        if (exception instanceof TorravioException) {
            TorravioException te = (TorravioException) exception;
            return new GeneralResponse(te.getCode(), te.getMessage());
        }
        return new GeneralResponse(GENERIC_CODE, String.valueOf(exception));
    }
}
