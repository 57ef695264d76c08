package app.task;

import app.permission.PermissionUtils;

import android.text.TextUtils;

import auth.AuthParams;
import auth.SharedHolder;

public final class AiConfig {
   public volatile boolean useTestServer;
   public float speedRatio;
   public int maxRetries;
   public int limit;
   public int count;
   public boolean enabled;
   public boolean verbose;
   public String disabledCommands;
   public boolean debug;
   public boolean cached;
   public String sessionToken;
   public String locale;
   public volatile boolean active;
   public volatile String baseUrlOverride;
   /** The licence (activation-code) server's address, where it is not the credentials' server. */
   public volatile String licenseUrlOverride;
   /** The pay-certification server's address, where a setting names one (else its fixed host). */
   public volatile String payCertificationUrlOverride;
   public String deviceId;
   public String deviceModel;
   /** The key the auth parameters are sealed with (AES-GCM, 32 bytes); nothing in the app sets one. */
   public volatile String aesKey;

   public AiConfig() {
      this.useTestServer = false;
      this.speedRatio = 1.2F;
      this.maxRetries = 5;
      this.limit = 50;
      this.count = 0;
      this.enabled = false;
      this.verbose = false;
      this.disabledCommands = "";
      this.debug = false;
      this.cached = false;
      this.locale = "";
      this.active = false;
      this.deviceId = "--";
      this.deviceModel = "Cherry";
   }

   /**
    * The glasses' optical (AR display) function, as they report it; the ASR then opens as the
    * AR glasses' business. Set under AuthParams.lock. Only the config installed on the controller
    * triggers a refresh.
    */
   public final void setOpticalType(boolean active) {
      synchronized (AuthParams.lock) {
         this.active = active;
         if (AiRuntime.controller.config == this) {
            SharedHolder.instance.syncCredentials();
         }
      }
   }

   public String getDisabledCommands() {
      return this.disabledCommands;
   }

   public void setDisabledCommands(String disabledCommands) {
      this.disabledCommands = disabledCommands;
   }

   public final String getBaseUrl() {
      if (!TextUtils.isEmpty(this.baseUrlOverride)) return this.baseUrlOverride;
      return this.useTestServer ? "https://test.example/" : "https://api.example/";
   }

   /** The AI's recognition language, as the AI turns send it (AiSettings.getLanguage). */
   public final String getLanguage() {
      return AiRuntime.controller.settings.getLanguage();
   }

   /**
    * "--" marks an unset id, which falls back to the default device id.
    */
   public final String getDeviceId() {
      return TextUtils.equals("--", this.deviceId) ? PermissionUtils.defaultDeviceId() : this.deviceId;
   }
}
