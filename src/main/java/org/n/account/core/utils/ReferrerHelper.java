/*
 * Parses an install referrer string of &-separated key=value pairs and keeps the invite code,
 * invite source and channel in shared data for later reads. saveReferrerData parses the string
 * once, stores the non-empty values and passes both the raw string and the map to saveChannel.
 * saveChannel picks the channel key by how the raw string begins. The getters only read back what
 * was saved, through ShareDataHelper.
 */
package org.n.account.core.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.n.account.core.contract.NotProguard;
import org.n.account.core.data.ShareDataHelper;

public class ReferrerHelper {

    public static final String TAG = "ReferrerHelper";

    public static final String PARAM_IIT_CODE = "rf_pa_iit_code";
    public static final String PARAM_IIT_SOURCE = "rf_pa_iit_source";
    public static final String PARAM_IIT_CHANNEL = "rf_pa_iit_channel";


    /**
     * 存取Referrer数据中的邀请码和设备来源
     *
     * @param context  Context
     * @param referrer referrer信息
     */
    @NotProguard
    public static Map<String, String> saveReferrerData(Context context, String referrer) {
        Map<String, String> param = parse(referrer);
        // parse never returns null, but its empty result is Collections.emptyMap, which is
        // immutable, so callers must not add to the returned map.
        if (param != null && !param.isEmpty()) {
            String iitCode = param.get("c_ic");
            String iitSource = param.get("iit_source");
            if (!TextUtils.isEmpty(iitCode)) {
                ShareDataHelper.set(context, PARAM_IIT_CODE, iitCode);
            }
            if (!TextUtils.isEmpty(iitSource)) {
                ShareDataHelper.set(context, PARAM_IIT_SOURCE, iitSource);
            }
            saveChannel(context, referrer, param);
        }
        return param;
    }

    /**
     * 获取用于帐号中心注册调用的c_ic参数
     *
     * @param context Context
     * @return iit_code
     */
    @NotProguard
    public static String getInviteCode(Context context) {
        return ShareDataHelper.getString(context, PARAM_IIT_CODE);
    }

    @NotProguard
    public static String getChannelID(Context context) {
        return ShareDataHelper.getString(context, PARAM_IIT_CHANNEL);
    }

    public static void saveChannel(Context context, String referrer, Map<String, String> data) {
        try {
            String channel = null;
            String subid = null;
            // The prefix test is on the raw string, so "id=5&utm_source=x" takes the id branch and
            // the channel is "5"; a referrer starting with any other key stores no channel.
            if (referrer.startsWith("id")) {
                channel = data.get("id");//from导量后台的渠道id
                subid = data.get("subid");//媒体的渠道号
            } else if (referrer.startsWith("utm_")) {
                channel = data.get("utm_source");
            }
            if (!TextUtils.isEmpty(channel)) {
                ShareDataHelper.set(context, PARAM_IIT_CHANNEL, channel);
            }
        } catch (Exception e) {
            //ignore
        }

    }

    public static Map<String, String> parse(String referrer) {
        String[] param;
        if (TextUtils.isEmpty(referrer)) {
            return Collections.emptyMap();
        }
        try {
            param = referrer.split("&");
            Map<String, String> result = new HashMap<>();
            for (int i = 0; i < param.length; ++i) {
                String pp = param[i];
                if (!TextUtils.isEmpty(pp)) {
                    String[] keyValue = pp.split("=");
                    // Tokens without exactly one "=" are dropped, e.g. "flag" or "a=b=c", and so
                    // is "a=" because split drops the trailing empty part; a repeated key keeps
                    // its last value.
                    if (keyValue != null && keyValue.length == 2) {
                        result.put(keyValue[0], keyValue[1]);
                    }
                }
            }
            return result;
        } catch (Exception e) {
           return Collections.emptyMap();
        }
    }
}
