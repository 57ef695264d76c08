package db.migrations;

import androidx.sqlite.db.SupportSQLiteDatabase;

/** One step of the app database's schema, handed to Room's builder. */
public final class Migration extends androidx.room.migration.Migration {
    public final int stamp;
    public final int fromVersion;
    public final int toVersion;

    /**
     * Arguments come in the order from version, to version, then stamp.
     */
    public Migration(int version, int version2, int stamp) {
        super(version, version2);
        this.stamp = stamp;
        this.fromVersion = version;
        this.toVersion = version2;
    }

    /**
     * The step completes the later columns of the tables that exist by then (each helper adds only
     * what is missing), so a database of any older version reaches the current schema.
     */
    @Override
    public void migrate(SupportSQLiteDatabase database) {
        if (Migrations.hasColumn(database, "PrompterContent", "id")) {
            Migrations.addPrompterContentIntegerColumn(database, "fileStampId");
            Migrations.addPrompterContentIntegerColumn(database, "updateStampId");
        }
        if (Migrations.hasColumn(database, "DeviceConfig", "firmwareType")) {
            Migrations.addDeviceConfigColumns(database);
        }
        if (Migrations.hasColumn(database, "SimultaneousSession", "id")) {
            Migrations.addSimultaneousSessionColumns(database);
        }
    }
}
