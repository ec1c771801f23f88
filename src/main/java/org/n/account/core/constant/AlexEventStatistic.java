/*
 * Groups the log ids and bundle key names for four red-packet logging events (show, event,
 * notification and click), each as an int id followed by the string keys for its arguments. The
 * same literals recur across groups, and several match AlexConstant's PARAM_ keys (id_s, name_s,
 * type_s, from_source_s, flag_s, action_s, trigger_s, result_code_s, category_s), so a bundle
 * built with one set of constants carries the same keys as one built with another.
 */
package org.n.account.core.constant;

import org.n.account.core.contract.NotProguard;

/**
 * Alex event 相关的常量
 */
@NotProguard
public class AlexEventStatistic {

    /**
     * 红包相关 logger
     */
    @NotProguard
    public interface RedPacket {

        // region 红包弹窗曝光

        /**
         * 红包弹窗曝光
         */
        int XID_ENVELOPE_SHOW = 67273333;

        /**
         * 推送唯一 id
         */
        String XID_ENVELOPE_SHOW_ID_STRING = "id_s";
        /**
         * 消息名
         */
        String XID_ENVELOPE_SHOW_NAME_STRING = "name_s";
        /**
         * 推送样式
         */
        String XID_ENVELOPE_SHOW_STYLE_STRING = "style_s";
        /**
         * 推送来源 App
         */
        String XID_ENVELOPE_SHOW_FROM_SOURCE_STRING = "from_source_s";
        /**
         * 推送额外标识
         */
        String XID_ENVELOPE_SHOW_FLAG_STRING = "flag_s";
        /**
         * 事件类型
         */
        String XID_ENVELOPE_SHOW_TYPE_STRING = "type_s";

        // endregion

        // region 红包事件

        /**
         * 红包事件
         */
        int XID_ENVELOPE_EVENT = 67272821;

        /**
         * These reuse the show event's id and name literals, so an id or name put under either
         * constant lands in the same bundle slot.
         */
        String XID_ENVELOPE_EVENT_ID_STRING = "id_s";
        String XID_ENVELOPE_EVENT_NAME_STRING = "name_s";

        /**
         * 事件类型
         */
        String XID_ENVELOPE_EVENT_TYPE_STRING = "type_s";
        /**
         * 行为作用的消息
         */
        String XID_ENVELOPE_EVENT_ACTION_STRING = "action_s";
        /**
         * action 对应的返回码
         */
        String XID_ENVELOPE_EVENT_RESULT_CODE_STRING = "result_code_s";

        // endregion

        // region 红包推送

        /**
         * 红包推送
         */
        int XID_ENVELOPE_NOTIFICATION = 67273077;

        /**
         * The notification keys are the show set's six literals plus action_s and trigger_s.
         */
        String XID_ENVELOPE_NOTIFICATION_ID_STRING = "id_s";
        String XID_ENVELOPE_NOTIFICATION_NAME_STRING = "name_s";
        String XID_ENVELOPE_NOTIFICATION_TYPE_STRING = "type_s";
        String XID_ENVELOPE_NOTIFICATION_STYLE_STRING = "style_s";
        String XID_ENVELOPE_NOTIFICATION_FROM_SOURCE_STRING = "from_source_s";
        String XID_ENVELOPE_NOTIFICATION_FLAG_STRING = "flag_s";
        String XID_ENVELOPE_NOTIFICATION_ACTION_STRING = "action_s";
        String XID_ENVELOPE_NOTIFICATION_TRIGGER_STRING = "trigger_s";

        // endregion

        // region 红包点击统计

        /**
         * 红包点击统计
         */
        int XID_ENVELOPE_CLICK = 67273589;

        /**
         * The click keys are the show set plus category_s, the same literal as
         * AlexConstant.PARAM_CATEGORY.
         */
        String XID_ENVELOPE_CLICK_ID_STRING = "id_s";
        String XID_ENVELOPE_CLICK_NAME_STRING = "name_s";
        String XID_ENVELOPE_CLICK_TYPE_STRING = "type_s";
        String XID_ENVELOPE_CLICK_STYLE_STRING = "style_s";
        String XID_ENVELOPE_CLICK_CATEGORY_STRING = "category_s";
        String XID_ENVELOPE_CLICK_FROM_SOURCE_STRING = "from_source_s";
        String XID_ENVELOPE_CLICK_FLAG_STRING = "flag_s";

        // endregion

    }
}
