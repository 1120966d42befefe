// Stand-in for the platform's api.pojo.Status (outside code that cannot be had): a code and a reason.
package com.evsafen.api.pojo;

public class Status {

    /**
     * Code of an error given by its reason alone.
     */
    public static final int DEFAULT_ERROR = -1;

    private final int status;
    private final String reason;

    private Status(int status, String reason) {
        this.status = status;
        this.reason = reason;
    }

    public static Status create(int status, String reason) {
        return new Status(status, reason);
    }

    public static Status error(int status, String reason) {
        return new Status(status, reason);
    }

    public static Status error(String reason) {
        return new Status(DEFAULT_ERROR, reason);
    }

    public int getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }
}
