/*
 * Checks the push-notification message stored in shared preferences and reports whether it is
 * still within one day of its dispatch time, deleting it once it is older. It also returns the
 * greatest key stored in that same preferences file.
 */
package com.zalroria.rsa.utils;

import android.content.Context;

import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送通知消息的更新判断工具类。
 * 
 */
public final class RSAUpdatesHelper {
    private RSAUpdatesHelper(){}
    
    /**
     * 判断在sharepreferences中保存的PUSH_NOTIFICATION_MESSAGES消息是否存在且未过期.
     * 过期（超过一天）的消息会被删除。
     * 
     * @param context Context
     * @return boolean
     */
    public static boolean isUpdatable(Context context) {
        String jsonStr = SharePreferencesHelper.getDataString(context,
                "PUSH_NOTIFICATION_MESSAGES",
                "PUSH_NOTIFICATION_MESSAGES", "");
        // An empty string is the default when nothing is stored, so no stored message means false.
        if ("".equals(jsonStr)) {
            return false;
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            String timeOfDispatchStr = jsonObj
            .optJSONObject("Body").optJSONObject("Service")
            .optString("TimeOfDispatch");

            // 24 × 60 × 60 × 1000 = 86400000 ms; a message dispatched longer ago than that is out
            // of date and removed.
            long offSetMillis = 86400000; // 一天

            if (TimeFormatUtils.isOutOfDate(timeOfDispatchStr, offSetMillis)) {
                SharePreferencesHelper.delData(context,
                        "PUSH_NOTIFICATION_MESSAGES",
                        "PUSH_NOTIFICATION_MESSAGES");
                return false;
            }

            return true;
        } catch (JSONException e) {
            LogTool.e("RSAUpdatesHelper", "isUpdatable", e);
            return false;
        }
    }

    /**
     * 到sharepreferences中PUSH_NOTIFICATION_MESSAGES文件
     * 中获取最新的更新时间time
     * 
     * @param context Context
     * @return 时间字符串
     */
    public static String getLatestKey(Context context) {
        Map<String, Object> mapData = SharePreferencesHelper
                .getDataMap(context,
                "PUSH_NOTIFICATION_MESSAGES");
        if ((mapData == null) || mapData.isEmpty()) {
            return null;
        }
        // Keys are compared as strings, not numbers: of "9" and "10", "9" is the maximum.
        String time = Collections.max(mapData.keySet());
        return time;
    }
}
