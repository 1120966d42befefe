// Stand-in for the platform's common.exception.StatusCodeException (outside code that cannot be
// had): an unchecked exception carrying a Status; its message is the status reason.
package com.evsafen.common.exception;

import com.evsafen.api.pojo.Status;

public class StatusCodeException extends RuntimeException {

    private final Status statusCode;

    public StatusCodeException(Status statusCode) {
        super(statusCode.getReason());
        this.statusCode = statusCode;
    }

    public StatusCodeException(Throwable cause, Status statusCode) {
        super(statusCode.getReason(), cause);
        this.statusCode = statusCode;
    }

    public Status getStatusCode() {
        return statusCode;
    }
}
