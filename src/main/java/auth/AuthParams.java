/*
 * Turns an AuthConfigInfo into a LinkedHashMap of six request parameters keyed by snake_case
 * names. The class also exposes a shared lock object.
 */
package auth;

import com.dravelio.glasses.ai.auth.bean.AuthConfigInfo;

import java.util.LinkedHashMap;

public abstract class AuthParams {
    public static final Object lock = new Object();

    public static LinkedHashMap buildAuthParams(AuthConfigInfo authConfigInfo) {
        // LinkedHashMap keeps the put order below, so iteration yields soft_version first and
        // biz_code last; null getter values are stored as they are.
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        linkedHashMap.put("soft_version", authConfigInfo.getSoft_version());
        linkedHashMap.put("mac", authConfigInfo.getMac());
        linkedHashMap.put("device_id", authConfigInfo.getDevice_id());
        linkedHashMap.put("device_name", authConfigInfo.getDevice_name());
        linkedHashMap.put("app_version", authConfigInfo.getApp_version());
        linkedHashMap.put("biz_code", authConfigInfo.getBiz_code());
        return linkedHashMap;
    }
}
