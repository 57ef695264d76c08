package db.migrations;

public final class Migration {
    public final int stamp;
    public final int fromVersion;
    public final int toVersion;

    /**
     * Arguments come in the order from version, to version, then stamp.
     */
    public Migration(int version, int version2, int stamp) {
        this.stamp = stamp;
        this.fromVersion = version;
        this.toVersion = version2;
    }
}
