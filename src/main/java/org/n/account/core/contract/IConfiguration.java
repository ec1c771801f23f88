package org.n.account.core.contract;

import android.os.Bundle;

/**
 * A Configuration class delegates some settings for Account.
 */

@NotProguard
public interface IConfiguration {

    String CHANNEL_CREDIT = "channel_credit";
    String CHANNEL_REDPACKET = "channel_redpacket";
    String CHANNEL_SHARE_REVENUE = "channel_share_revenue";

    /**
     * Supplies ids, host and allowed login types that the login factory checks.
     */
    String getXALClientId();

    String getAppId();

    String getTLVClientId();

    int[] allowLoginType();

    String getHost();

    /**
     * 平台号
     */
    int getClientType();

    /**
     * channel id
     */
    String getChannelId();

    Bundle getRequestExtParams();

    /**
     * channel extra id
     */
    Bundle getExtChannelId();
}
