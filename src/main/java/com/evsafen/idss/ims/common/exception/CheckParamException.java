/*
 * Parameter validation failure that carries an error code, which defaults to the parameter-check
 * status. Like the check exception, it skips stack trace capture entirely.
 */
package com.evsafen.idss.ims.common.exception;

import com.evsafen.idss.ims.common.constant.ErrorStatus;

public class CheckParamException extends BusinessException {

    /**
     * Private here, unlike the protected default in the check exception, and set before each
     * constructor body runs.
     */
    private int defaultErrorCode = ErrorStatus.Comm.PARAM_CHECK_ERROR.getStatus();

    public CheckParamException() {
        errorCode = defaultErrorCode;
    }

    public CheckParamException(String message) {
        super(message, null, false, false);
        this.errorCode = defaultErrorCode;
    }

    public CheckParamException(String message, int errorCode) {
        super(message, null, false, false);
        this.errorCode = errorCode;
    }

    /**
     * Message built with String.format; for example, ("size %s", "x") gives "size x".
     */
    public CheckParamException(String messageTemplate, Object... args) {
        // A mismatched template and arguments make String.format throw before the exception
        // exists.
        super(String.format(messageTemplate, args), null, false, false);
        this.errorCode = defaultErrorCode;
    }

    public CheckParamException(String message, Throwable cause) {
        super(message, cause);
        this.errorCode = defaultErrorCode;
    }

    public CheckParamException(String message, int errorCode, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public CheckParamException(Throwable cause) {
        super(null, cause, false, false);
        this.errorCode = defaultErrorCode;
    }

    /**
     * Keeps the superclass's errorCode and forwards the suppression and stack-trace flags
     * unchanged.
     */
    protected CheckParamException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    /**
     * Returns this without capturing frames, so every instance has an empty stack trace whichever
     * constructor built it.
     */
    @Override
    public synchronized Throwable fillInStackTrace() {
        return this;
    }
}
