// Stand-in for the host framework: a business error after which the transaction is still committed.
package com.torravio.common.exception;

public class TorravioCommitableException extends TorravioException {

    private static final long serialVersionUID = 1L;

    public TorravioCommitableException(String code, String message) {
        super(code, message);
    }

    public TorravioCommitableException(String code, String message, Object... params) {
        super(code, message, params);
    }

    public TorravioCommitableException(String code, String message, Throwable cause) {
        super(code, message, cause, new Object[0]);
    }

    public TorravioCommitableException(String code, String message, Throwable cause, Object... params) {
        super(code, message, cause, params);
    }
}
