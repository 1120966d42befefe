package com.evsafen.idss.ims.common.exception;

/**
 * A Redis lock could not be taken.
 */
public class LockException extends RuntimeException {

    public LockException(String message) {
        super(message);
    }
}
