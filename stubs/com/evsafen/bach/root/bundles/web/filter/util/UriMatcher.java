// Stand-in for the platform's UriMatcher (outside code that cannot be had): Ant-style URI patterns.
package com.evsafen.bach.root.bundles.web.filter.util;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.AntPathMatcher;

public class UriMatcher {

    private static final AntPathMatcher MATCHER = new AntPathMatcher();

    /**
     * True when the uri matches one of the comma-separated patterns; no pattern matches nothing.
     */
    public static boolean match(String patterns, String uri) {
        if (StringUtils.isBlank(patterns) || uri == null) {
            return false;
        }
        for (String pattern : StringUtils.split(patterns, ',')) {
            if (MATCHER.match(pattern.trim(), uri)) {
                return true;
            }
        }
        return false;
    }
}
