/*
 * Holds the parameters for a speech-recognition request and fills most of them in its constructor
 * from process-wide state. The constructor takes coordinates from the shared location resolver's
 * last known location. It uses the resolver's cached city name only when that name is still
 * current. It builds a client string from the app label, the app version and device build details,
 * then copies the configured language and the default time zone. Session, business and prompt
 * fields stay unset until the caller uses the setters, and toString prints every field except
 * location.
 */
package com.dravelio.glasses.ai.asr.bean;

import app.util4.ImageBackupUtils;

import app.assistant.CityNameResolver;
import app.assistant.LocationHolder;
import app.avi.util.CommonHelpers;
import app.task.AiRuntime;
import app.util4.ImageCropUtil;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Keep;

import java.util.TimeZone;

/**
 * ASR configuration, filled with location, client and locale details on creation.
 */
@Keep
public class ASRConfigInfo {
    private String session_id;
    private String client_info;
    /**
     * Holds the decimal degrees as text from the last known location, and stays null when the
     * resolver has none (as does latitude).
     */
    private String longitude;
    private String latitude;
    /**
     * City name of the last resolved location, or empty if none is recent or near enough.
     */
    private String location;
    private String language;

    /**
     * IANA time zone ID, for example `Asia/Shanghai`.
     */
    private String timezone;
    /**
     * Has no getter or setter here, so it keeps true and only toString reads it.
     */
    private boolean query_stream = true;
    /**
     * Defaults to 15, while break_energy_threshold defaults to 0; either can be replaced through
     * its setter.
     */
    private int energy_threshold = 15;
    private int break_energy_threshold = 0;
    private String cosplay;
    private String biz_code;
    private String greeting_word;
    private boolean is_uninterruptible;

    /**
     * Stays null until setDisabled_commands is called, and cosplay, biz_code, greeting_word and
     * session_id behave the same way.
     */
    private String disabled_commands;

    public String getBiz_code() {
        return biz_code;
    }

    public int getBreak_energy_threshold() {
        return break_energy_threshold;
    }

    public String getClient_info() {
        return client_info;
    }

    public String getCosplay() {
        return cosplay;
    }

    public String getDisabled_commands() {
        return disabled_commands;
    }

    public int getEnergy_threshold() {
        return energy_threshold;
    }

    public String getGreeting_word() {
        return greeting_word;
    }

    public String getLanguage() {
        return language;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLocation() {
        return location;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getTimezone() {
        return timezone;
    }
    /**
     * Stays false unless setIs_uninterruptible(true) is called.
     */
    public boolean isIs_uninterruptible() {
        return is_uninterruptible;
    }

    public void setBiz_code(String biz_code) {
        this.biz_code = biz_code;
    }

    public void setBreak_energy_threshold(int break_energy_threshold) {
        this.break_energy_threshold = break_energy_threshold;
    }

    public void setClient_info(String client_info) {
        this.client_info = client_info;
    }

    public void setCosplay(String cosplay) {
        this.cosplay = cosplay;
    }

    public void setDisabled_commands(String disabled_commands) {
        this.disabled_commands = disabled_commands;
    }

    public void setEnergy_threshold(int energy_threshold) {
        this.energy_threshold = energy_threshold;
    }

    public void setGreeting_word(String greeting_word) {
        this.greeting_word = greeting_word;
    }

    public void setIs_uninterruptible(boolean is_uninterruptible) {
        this.is_uninterruptible = is_uninterruptible;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    @Override
    public String toString() {
        return "ASRConfigInfo{" +
                "session_id='" + session_id + '\'' +
                ", client_info='" + client_info + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", language='" + language + '\'' +
                ", timezone='" + timezone + '\'' +
                ", query_stream=" + query_stream +
                ", energy_threshold=" + energy_threshold +
                ", break_energy_threshold=" + break_energy_threshold +
                ", cosplay=" + cosplay +
                ", biz_code=" + biz_code +
                ", greeting_word=" + greeting_word +
                ", is_uninterruptible=" + is_uninterruptible +
                ", disabled_commands=" + disabled_commands +
                '}';
    }

    /**
     * Reads shared state on every construction: LocationHolder.tracker, ImageBackupUtils.appContext
     * and AiRuntime.controller must already be set, or this throws NullPointerException. Package
     * info is looked up anew each time, and the elapsed time is logged.
     */
    public ASRConfigInfo() {


        // Marks the start time so the final log line can report how long construction took.
        long starTime = System.currentTimeMillis();

        CityNameResolver tracker = LocationHolder.tracker;

        Location lastLocation = tracker.getLastLocation();

        // With no last location, longitude and latitude are left null rather than set to zero.
        if (lastLocation != null) {
            longitude = String.valueOf(lastLocation.getLongitude());
            latitude = String.valueOf(lastLocation.getLatitude());
        }

        String cityName = null;
        // The city check reads the resolver's lastLocation field, separately from the
        // getLastLocation() result used above for the coordinates.
        Location lastLocationFormat = tracker.lastLocation;
        // The cached city is used only if it is at most 30 minutes old and within 1 km of the last location
        if (CityNameResolver.isValid(lastLocationFormat)
                && !TextUtils.isEmpty(tracker.cityName)
                && tracker.cityLocation!=null
                && (System.currentTimeMillis()
                - tracker.cityTimeMillis)<=1800000L
                && !(lastLocationFormat.distanceTo(tracker.cityLocation)>1000.0F)) {
            // For example, a city resolved 1,200,000 ms ago (20 minutes, within 1,800,000) with a
            // distance of 800 m is used, but at 1,500 m away location becomes empty.
            cityName = tracker.cityName;
        }
        // Turns both null and empty into "", so location is never null after construction.
        if(TextUtils.isEmpty(cityName)){
            cityName = "";
        }
        location = cityName;

        Context context = ImageBackupUtils.appContext;
        PackageManager packageManager = context.getPackageManager();
        String appName;
        // The label comes from the package's own application info, so this lookup only throws if
        // the package name cannot be resolved.
        try {
            appName = packageManager.getPackageInfo(context.getPackageName(), 0).applicationInfo.loadLabel(packageManager)
                    .toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A failed lookup leaves appName null, so client_info would begin with "null/".
            appName = null;
        }
        String versionName = null;
        PackageManager versionPackageManager = context.getPackageManager();
        try {
            // Repeats the package lookup separately, and versionName stays null if it fails.
            versionName = versionPackageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // For example, label "Glasses", version "1.2" and Android 13 on maker "M" model "X" give
        // "Glasses/1.2 (Android 13; M X)".
        client_info = appName + "/" + versionName
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER +" " + Build.MODEL + ")";


        // Requires AiRuntime.controller and its settings to be set, and copies the language at
        // construction, so later setting changes do not reach this object.
        language = AiRuntime.controller.settings.getLanguage();
        // Captures the default zone ID once, and a later change of the device time zone is not
        // reflected.
        timezone = TimeZone.getDefault().getID();
        CommonHelpers.logVerbose("ASRConfigInfo constructor cost: " + (System.currentTimeMillis() - starTime) + "ms");
    }


}
