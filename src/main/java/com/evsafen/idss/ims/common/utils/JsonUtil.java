package com.evsafen.idss.ims.common.utils;

/**
 * JSON text of an object, through the platform's JSON utility.
 */
public class JsonUtil {

    public static String toJson(Object object) {
        return com.evsafen.api.json.JsonUtil.toJson(object);
    }
}
