/*
 * Carries the device identity used for authentication. Callers pass the software version, MAC,
 * device ID and name. The constructor fills in the rest: a timestamp in whole seconds, the app's
 * version name read from the package manager, and a business code chosen from the runtime config.
 * isEmpty reports whether a required value is missing. setBiz_code records that the code was
 * overridden from outside.
 */
package com.dravelio.glasses.ai.auth.bean;

import app.util4.ImageBackupUtils;

import app.task.AiRuntime;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.Keep;

import app.util4.ImageCropUtil;

@Keep
public class AuthConfigInfo {

    private String soft_version;  // 【必需】软件版本号
    private String mac;           // 【必需】MAC地址
    private String device_id;     // 【必需】设备ID
    private String device_name;   // 【非必需】设备名称
    private String app_version;   // 【非必需】app版本号
    private String timestamp;     // 【非必需】认证的本地时间戳

    /**
     * Stays false after construction even though the constructor assigns biz_code; only
     * setBiz_code turns it on.
     */
    private boolean bizCodeExplicit; // 記錄外部是否顯式設置過 biz_code
    private String biz_code;      // 【必需】鉴权业务码

    public AuthConfigInfo(String softVersion, String mac, String deviceId, String deviceName) {
        // Integer division of milliseconds by 1000, so 12345678 ms becomes "12345"; the value is
        // kept as a decimal string.
        this.timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        this.biz_code = "ai_glasses";
        this.soft_version = softVersion;
        this.mac = mac;
        this.device_id = deviceId;
        this.device_name = deviceName;

        // The static application context must be set before any instance is built, since
        // getPackageManager is called on it without a check.
        Context context = ImageBackupUtils.appContext;
        PackageManager packageManager = context.getPackageManager();
        String versionName = null;
        try {
            // 获取PackageInfo对象
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // 从PackageInfo中获取版本名称
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure only the stack trace is printed and versionName stays null, so
            // app_version ends up null.
            e.printStackTrace();
        }
        this.app_version = versionName;
        // Replaces the default "ai_glasses" with "ar_glasses" when the runtime config is active;
        // AiRuntime.controller must be non-null at this point.
        this.biz_code = AiRuntime.controller.config.active ? "ar_glasses" : this.biz_code;
    }

    public String getApp_version() {
        return app_version;
    }

    public String getBiz_code() {
        return biz_code;
    }

    public boolean isBizCodeExplicit() {
        return bizCodeExplicit;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getMac() {
        return mac;
    }

    public String getSoft_version() {
        return soft_version;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * True when any of the four required values is null or empty. Device name, app version and
     * timestamp are not checked, so an instance missing only those still counts as complete.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(soft_version)
            || TextUtils.isEmpty(mac)
            || TextUtils.isEmpty(device_id)
            || TextUtils.isEmpty(biz_code);
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setBiz_code(String biz_code) {
        this.biz_code = biz_code;
        this.bizCodeExplicit = true;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setSoft_version(String soft_version) {
        this.soft_version = soft_version;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "AuthConfigInfo{" +
            "soft_version='" + soft_version + '\'' +
            ", mac='" + mac + '\'' +
            ", device_id='" + device_id + '\'' +
            ", device_name='" + device_name + '\'' +
            ", app_version='" + app_version + '\'' +
            ", timestamp='" + timestamp + '\'' +
            ", biz_code='" + biz_code + '\'' +
            '}';
    }
}
