package com.evsafen.idss.ims.common.exception;

/**
 * The request carries no version that the controller implements.
 */
public class NoVersionException extends RuntimeException {

    public NoVersionException(String message) {
        super(message);
    }
}
