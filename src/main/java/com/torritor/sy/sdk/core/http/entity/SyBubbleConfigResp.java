/*
 * Response for the floating-ball bubble config, parsed by Gson. The top-level object holds one
 * float_bubble_list object with the bubble text, display timing, target type and target ids.
 */
package com.torritor.sy.sdk.core.http.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 悬浮球气泡配置
 */
public class SyBubbleConfigResp {
    /**
     * Gson fills this from the float_bubble_list key. It stays null when the key is missing.
     */
    @SerializedName("float_bubble_list")
    private FloatBubbleListDTO floatBubbleList;

    public FloatBubbleListDTO getFloatBubbleList() {
        return floatBubbleList;
    }

    /**
     * A single object, not an array, despite the list name. Its snake_case keys map onto the
     * annotated fields, and content and ids keep their own names.
     */
    public static class FloatBubbleListDTO {
        /** 气泡文字 */
        private String content;
        /** 每次显示的秒数 */
        @SerializedName("show_seconds")
        private int showSeconds;
        /** 两次显示的间隔秒数 */
        @SerializedName("interval_seconds")
        private int intervalSeconds;
        /** 2-优惠券 3-活动消息 */
        @SerializedName("target_type")
        private int targetType;
        /** 气泡对应的优惠券/消息 id，全部点击过后不再显示 */
        private List<Integer> ids;

        public String getContent() {
            return content;
        }

        public int getShowSeconds() {
            return showSeconds;
        }

        public int getIntervalSeconds() {
            return intervalSeconds;
        }

        public int getTargetType() {
            return targetType;
        }

        /**
         * Gson returns null here when the server omits ids.
         */
        public List<Integer> getIds() {
            return ids;
        }
    }
}
