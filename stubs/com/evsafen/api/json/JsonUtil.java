// Stand-in for the platform's api.json.JsonUtil (outside code that cannot be had): JSON text through
// Jackson.
package com.evsafen.api.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static String toJson(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("toJson failed: " + e.getMessage(), e);
        }
    }
}
