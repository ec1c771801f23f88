package org.n.account.core.constant;

import org.n.account.core.contract.NotProguard;

/**
 * Page and op names are sent as plain strings; the AC_ prefix separates account events from others
 * in one log.
 */
@NotProguard
public interface AlexStatistic {

    // region 触发页 page

    // account 页面
    // args: nil
    String PAGE_LOGIN = "AC_page_login";

    // endregion

    // region op 统计

    /**
     * 登录操作,用于统计触发登录数量
     * args: nil
     */
    String OP_LOGIN = "AC_op_login";

    /**
     * 授权操作,用于统计触发授权n数量
     * args:nil
     */
    String OP_AUTH = "AC_op_auth";

    /**
     * 查看资料操作,用于统计触发编辑页数量
     * args:nil
     */
    String OP_PROFILE = "AC_op_profile";

    // endregion

// region door 统计

    /**
     * account 登录 门面页
     * args: nil
     */
    String ACCOUNT_LOGIN_PAGE = "account_login_page";

    /**
     * 点击 facebook 登录
     * args: nil
     */
    String CLICK_LOGIN_FACEBOOK = "click_login_facebook";

    /**
     * 点击 google 登录
     * args: nil
     */
    String CLICK_LOGIN_GOOGLE = "click_login_google";

    /**
     * 点击 account kit 邮箱登录
     * args: nil
     */
    String CLICK_LOGIN_ACCOUNTKIT_EMAIL = "click_login_accountkit_email";

    /**
     * 点击 account kit 手机登录
     * args: nil
     */
    String CLICK_LOGIN_ACCOUNTKIT_PHONE = "click_login_accountkit_phone";

// endregion

}
