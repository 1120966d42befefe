package com.evsafen.idss.ims.common.exception;

import com.evsafen.idss.ims.common.constant.ErrorStatus;

/**
 * Business failure, reported by default with the BUSINESS_ERROR status.
 */
public class BusinessException extends RuntimeException {

    /**
     * Set on every path before a constructor body runs; subclasses overwrite it with their own
     * default.
     */
    protected int errorCode = ErrorStatus.Comm.BUSINESS_ERROR.getStatus();

    public BusinessException() {
    }

    public BusinessException(String message) {
        super(message);
    }

    /**
     * Message built with String.format; for example, ("id %s", 5) gives "id 5".
     */
    public BusinessException(String messageTemplate, Object... args) {
        super(String.format(messageTemplate, args));
    }

    public BusinessException(String message, Throwable cause) {
        super(message, cause);
    }

    protected BusinessException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
