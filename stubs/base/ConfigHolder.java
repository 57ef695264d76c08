// Stand-in for the pay-certification SDK's settings holder (the SDK is not served by any
// registry): the one SdkConfig and the folder name its logs go to under the app's storage.
package base;

public final class ConfigHolder {
    public static final SdkConfig config = new SdkConfig();
    public static final String dirSuffix = "/paycertification/log";

    private ConfigHolder() {
    }
}
