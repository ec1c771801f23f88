package org.n.account.core.constant;

import org.n.account.core.contract.NotProguard;

/**
 * Every constant here is public API under NotProguard, so a rename or value change breaks any code
 * that logs through these keys.
 */
@NotProguard
public interface AlexConstant {

    // region log key
    // 事件大类
    String PARAM_CATEGORY = "category_s";
    // 事件类型
    String PARAM_TYPE = "type_s";
    // 事件id
    String PARAM_ID = "id_s";
    // 事件名
    String PARAM_NAME = "name_s";
    // 推送来源 app 名称
    String PARAM_FROM_SOURCE = "from_source_s";
    // 推送文案
    String PARAM_TEXT = "text_s";
    // 跳转目的地
    String PARAM_TO_DESTINATION = "to_destination_s";
    // 网络请求地址
    String PARAM_URL = "url_s";
    // 推送标识
    String PARAM_FLAG = "flag_s";
    // from页状态
    String FROM_STATE = "f_sta_s";
    // to页状态
    String TO_STATE = "t_sta_s";
    // action 信息
    String PARAM_ACTION = "action_s";
    // 触发后行为操作
    String PARAM_TRIGGER = "trigger_s";
    // 状态码
    String PARAM_RESULT_CODE = "result_code_s";

    // log id
    // 曝光
    int XALEX_SHOW = 67240565;
    // 触发事件
    int XALEX_CLICK = 67262581;
    /**
     * Log id for network request events, keyed with PARAM_URL and PARAM_RESULT_CODE.
     */
    int XALEX_URL_REQUEST = 67244149;
    // 操作事件
    int XALEX_OPERATION = 67244405;

    // endregion

}
