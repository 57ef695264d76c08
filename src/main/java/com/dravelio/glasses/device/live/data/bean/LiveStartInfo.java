/*
 * Models the start-live response: a status string plus nested data. The data holds the session
 * token, a viewer path, and the MQTT and TURN connection settings. Gson maps fields by name, so
 * fields with underscores must match the JSON keys exactly; renaming them breaks parsing.
 */
package com.dravelio.glasses.device.live.data.bean;

import android.text.TextUtils;

public class LiveStartInfo {
    private DataBean data;
    private String status;
    private String message;

    public final DataBean getData() {
        return data;
    }

    /**
     * Only the exact lowercase string "success" counts; a null or differently cased status is
     * treated as failure.
     */
    public final boolean isSuccess() {
        return TextUtils.equals("success", status);
    }

    /**
     * Each field stays null when the response leaves its key out.
     */
    public static class DataBean {
        private String token;
        private String viewer_path;
        private MqttConfigBean mqtt_config;
        private TurnConfigBean turn_config;

        public final MqttConfigBean getMqttConfig() {
            return mqtt_config;
        }

        public final String getToken() {
            return token;
        }

        public final TurnConfigBean getTurnConfig() {
            return turn_config;
        }

        public final String getViewerPath() {
            return viewer_path;
        }

        /**
         * Connection address and credentials for the MQTT link, kept as the strings that were
         * sent.
         */
        public static class MqttConfigBean {
            private String ws;
            private String username;
            private String password;

            public final String getPassword() {
                return password;
            }

            public final String getUsername() {
                return username;
            }

            public final String getWs() {
                return ws;
            }
        }

        /**
         * urls is held as one String, not a list, so several addresses would arrive in a single
         * value.
         */
        public static class TurnConfigBean {
            private String username;
            private String credential;
            private String urls;

            public final String getCredential() {
                return credential;
            }

            public final String getUrls() {
                return urls;
            }

            public final String getUsername() {
                return username;
            }
        }
    }
}
