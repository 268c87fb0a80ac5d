/*
 * Joins list elements into a comma-separated string.
 */
package com.torritor.sy.sdk.core.utils;

import java.util.List;

/**
 * 列表工具
 */
public final class ListUtil {
    /**
     * 以英文逗号连接各元素；列表为空时返回 defaultValue
     */
    public static String toString(List<?> list, String defaultValue) {
        // Both null and an empty list return defaultValue unchanged.
        if (list == null || list.isEmpty()) return defaultValue;
        StringBuilder sb = new StringBuilder();
        for (Object o : list) {
            if (sb.length() > 0) sb.append(',');
            // Elements go through String.valueOf, so [1, null, 3] gives "1,null,3", with no
            // spaces.
            sb.append(o);
        }
        return sb.toString();
    }
}
