// Stand-in for the platform's common.io.MapReader (outside code that cannot be had): wraps a map.
package com.evsafen.common.io;

import java.util.Map;

public class MapReader<T> {

    private final Map<String, T> target;

    public MapReader(Map<String, T> target) {
        this.target = target;
    }

    public Map<String, T> getTarget() {
        return target;
    }
}
