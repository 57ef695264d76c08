// Stand-in for the pay-certification SDK's log settings (the SDK is not served by any registry):
// where its log files go and which outputs are on; PayCertificationApi.init fills it.
package base;

public final class SdkConfig {
    public String logDir;
    public boolean enabled;
    public boolean consoleEnabled;
    public boolean headerEnabled;
    public int level;
}
