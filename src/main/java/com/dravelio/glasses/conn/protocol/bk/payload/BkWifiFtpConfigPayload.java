/*
 * Reads Wi-Fi and FTP connection settings from a UTF-8 JSON reply, with nested wifi_config and
 * ftp_config objects, into an immutable value. The Wi-Fi part is optional and falls back to empty
 * strings, while ftp_config must be present. Absent string fields also become empty strings.
 */
package com.dravelio.glasses.conn.protocol.bk.payload;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class BkWifiFtpConfigPayload {
    private final String ssid;
    private final String password;
    private final String ftpHost;
    private final int ftpPort;
    private final String ftpUserName;
    private final String ftpUserPassword;

    public BkWifiFtpConfigPayload(String ssid, String password, String ftpHost, int ftpPort,
                                  String ftpUserName, String ftpUserPassword) {
        this.ssid = ssid;
        this.password = password;
        this.ftpHost = ftpHost;
        this.ftpPort = ftpPort;
        this.ftpUserName = ftpUserName;
        this.ftpUserPassword = ftpUserPassword;
    }

    public static BkWifiFtpConfigPayload fromJson(byte[] payload) throws JSONException {
        JSONObject json = new JSONObject(new String(payload, java.nio.charset.StandardCharsets.UTF_8));
        // optJSONObject returns null both when the key is absent and when its value is not an
        // object, so either case takes the fallback below.
        JSONObject wifiConfig = json.optJSONObject("wifi_config");
        JSONObject ftpConfig = json.optJSONObject("ftp_config");
        if (ftpConfig == null) {
            throw new JSONException("ftp_config missing");
        }
        String ssid = wifiConfig == null ? "" : wifiConfig.optString("ssid", "");
        String password = wifiConfig == null ? "" : wifiConfig.optString("password", "");
        String host = ftpConfig.optString("host", "");
        int port;
        // Without a port key, the standard FTP control port 21 is used.
        if (!ftpConfig.has("port")) {
            port = 21;
        } else {
            Object portValue = ftpConfig.get("port");
            if (portValue instanceof Number) {
                // Numeric values are truncated by intValue, so 21.9 becomes 21.
                port = ((Number) portValue).intValue();
            } else {
                try {
                    // String ports are parsed, so "2121" gives 2121. A JSON null arrives as the
                    // text "null" and fails here like any other non-number.
                    port = Integer.parseInt(String.valueOf(portValue));
                } catch (NumberFormatException ex) {
                    throw new JSONException("ftp port invalid");
                }
            }
        }
        String userName = ftpConfig.optString("user_name", "");
        String userPassword = ftpConfig.optString("user_pwd", "");
        return new BkWifiFtpConfigPayload(ssid, password, host, port, userName, userPassword);
    }

    public String getFtpHost() {
        return ftpHost;
    }

    public int getFtpPort() {
        return ftpPort;
    }

    public String getFtpUserName() {
        return ftpUserName;
    }

    public String getFtpUserPassword() {
        return ftpUserPassword;
    }

    public String getPassword() {
        return password;
    }

    public String getSsid() {
        return ssid;
    }

    /**
     * Callback that hands a parsed configuration back to its caller.
     */
    public interface ResultCallback {
        void onResult(BkWifiFtpConfigPayload payload);
    }
}
