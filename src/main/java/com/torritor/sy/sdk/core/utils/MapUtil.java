/*
 * Builds an insertion-ordered String-to-String map through chained put calls. build returns the
 * builder's own map, so later puts still change it.
 */
package com.torritor.sy.sdk.core.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapUtil {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<String, String> map = new LinkedHashMap<>();

        public Builder put(String key, String value) {
            map.put(key, value);
            return this;
        }

        public Map<String, String> build() {
            // Returns the live map, not a copy.
            return map;
        }
    }
}
