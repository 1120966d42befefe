/*
 * Business-rule check failure that carries an error code, which defaults to the ignore-stack check
 * status. It never records a stack trace, because fillInStackTrace is overridden to do nothing.
 * Most constructors also turn off suppression and writable stack traces.
 */
package com.evsafen.idss.ims.common.exception;

import com.evsafen.idss.ims.common.constant.ErrorStatus;

public class BusinessCheckException extends BusinessException {

    /**
     * Initialised after the superclass constructor but before each constructor body, so the bodies
     * below always copy a value that is already set.
     */
    protected int defaultErrorCode = ErrorStatus.Comm.IGNORE_STACK_CHECK_ERROR.getStatus();

    public BusinessCheckException() {
        errorCode = defaultErrorCode;
    }

    public BusinessCheckException(String message) {
        super(message, null, false, false);
        this.errorCode = defaultErrorCode;
    }

    public BusinessCheckException(String message, int errorCode) {
        super(message, null, false, false);
        this.errorCode = errorCode;
    }

    /**
     * Message built with String.format; for example, ("id %s", "x") gives "id x".
     */
    public BusinessCheckException(String messageTemplate, Object... args) {
        // Throws IllegalFormatException from String.format if the template and arguments do not
        // match.
        super(String.format(messageTemplate, args), null, false, false);
        this.errorCode = defaultErrorCode;
    }

    public BusinessCheckException(String message, Throwable cause) {
        super(message, cause);
        this.errorCode = defaultErrorCode;
    }

    public BusinessCheckException(String message, int errorCode, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public BusinessCheckException(Throwable cause) {
        super(null, cause, false, false);
        this.errorCode = defaultErrorCode;
    }

    /**
     * Unlike the other constructors, leaves errorCode as the superclass set it and passes both
     * flags through unchanged.
     */
    protected BusinessCheckException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    /**
     * Returning this without capturing frames leaves every instance with an empty stack trace,
     * including those built through the message-and-cause constructors.
     */
    @Override
    public synchronized Throwable fillInStackTrace() {
        return this;
    }
}
