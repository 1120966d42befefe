// Stand-in for the platform's api.pojo.JsonResult (outside code that cannot be had): the JSON body
// of a response, with a status code, a message and the data.
package com.evsafen.api.pojo;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class JsonResult<T> {

    public static final int SUCCESS = 0;

    private int status;
    private String message;
    private T data;

    public static <T> JsonResult<T> success(T data) {
        return new JsonResult<>(SUCCESS, "success", data);
    }

    public static <T> JsonResult<T> error(int status, String message) {
        return new JsonResult<>(status, message, null);
    }

    public static <T> JsonResult<T> error(String message) {
        return error(Status.DEFAULT_ERROR, message);
    }
}
