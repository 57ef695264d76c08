/*
 * Transfer options with two constructors. The no-arg one leaves every field at the Java default
 * (0, false, null). The copy constructor copies all fifteen fields from another instance.
 */
package packet;

public final class TransferSettings {

    public TransferSettings(TransferSettings other) {
        // 默认值仅在复制构造时写入，随后被复制值覆盖
        this.mode = 2;
        this.bufferSize = 6;
        this.quality = 1;
        this.enabled = true;
        this.retries = 3;
        this.timeout = 2;
        this.compress = true;
        this.interval = 0L;
        this.deadline = -1L;
        this.verbose = true;
        this.secure = true;
        this.level = 2;
        // From here, every field is copied from other, so the defaults above never survive. limit,
        // host and token get no default. The host and token strings are shared by reference, not
        // duplicated.
        this.mode = other.mode;
        this.bufferSize = other.bufferSize;
        this.quality = other.quality;
        this.enabled = other.enabled;
        this.retries = other.retries;
        this.timeout = other.timeout;
        this.compress = other.compress;
        this.limit = other.limit;
        this.host = other.host;
        this.token = other.token;
        this.interval = other.interval;
        this.deadline = other.deadline;
        this.verbose = other.verbose;
        this.secure = other.secure;
        this.level = other.level;
    }

    /**
     * Unlike the copy path, this constructor sets nothing: for example, retries is 0 and enabled
     * is false.
     */
    public TransferSettings() {
    }

    public int mode;
    public int bufferSize;
    public int quality;
    public boolean enabled;
    public int retries;
    public int timeout;
    public boolean compress;
    public long limit;
    public String host;
    public String token;
    public long interval;
    public long deadline;
    public boolean verbose;
    public boolean secure;
    public int level;
}
