package com.evsafen.idss.ims.common.exception;

/**
 * Signature check failure, reported with the AUTH_ERROR status.
 */
public class AuthException extends RuntimeException {

    public AuthException(String message) {
        super(message);
    }
}
