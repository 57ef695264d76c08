package db.migrations;

import android.database.Cursor;

import java.util.HashSet;

import androidx.sqlite.db.SupportSQLiteDatabase;
import app.format.LogFormatter;

public abstract class Migrations {

    /**
     * The steps differ only in their version pair and the stamp they carry, so Room can chain
     * them; opening a version 3 database applies 23 steps, 3_4 through 25_26.
     */
    public static final Migration MIGRATION_1_2 = new Migration(1, 2, 10);
    public static final Migration MIGRATION_2_3 = new Migration(2, 3, 17);
    public static final Migration MIGRATION_3_4 = new Migration(3, 4, 18);
    public static final Migration MIGRATION_4_5 = new Migration(4, 5, 19);
    public static final Migration MIGRATION_5_6 = new Migration(5, 6, 20);
    public static final Migration MIGRATION_6_7 = new Migration(6, 7, 21);
    public static final Migration MIGRATION_7_8 = new Migration(7, 8, 22);
    public static final Migration MIGRATION_8_9 = new Migration(8, 9, 23);
    public static final Migration MIGRATION_9_10 = new Migration(9, 10, 24);
    public static final Migration MIGRATION_10_11 = new Migration(10, 11, 0);
    public static final Migration MIGRATION_11_12 = new Migration(11, 12, 1);
    public static final Migration MIGRATION_12_13 = new Migration(12, 13, 2);
    public static final Migration MIGRATION_13_14 = new Migration(13, 14, 3);
    public static final Migration MIGRATION_14_15 = new Migration(14, 15, 4);
    public static final Migration MIGRATION_15_16 = new Migration(15, 16, 5);
    public static final Migration MIGRATION_16_17 = new Migration(16, 17, 6);
    public static final Migration MIGRATION_17_18 = new Migration(17, 18, 7);
    public static final Migration MIGRATION_18_19 = new Migration(18, 19, 8);
    public static final Migration MIGRATION_19_20 = new Migration(19, 20, 9);
    public static final Migration MIGRATION_20_21 = new Migration(20, 21, 11);
    public static final Migration MIGRATION_21_22 = new Migration(21, 22, 12);
    public static final Migration MIGRATION_22_23 = new Migration(22, 23, 13);
    public static final Migration MIGRATION_23_24 = new Migration(23, 24, 14);
    public static final Migration MIGRATION_24_25 = new Migration(24, 25, 15);
    public static final Migration MIGRATION_25_26 = new Migration(25, 26, 16);

    public static void addPrompterContentIntegerColumn(SupportSQLiteDatabase database, String columnName) {
        if (!hasColumn(database, "PrompterContent", columnName)) {
            // SQLite only accepts a NOT NULL column added by ALTER TABLE if it has a non-null
            // default, so DEFAULT 0 is required here and fills 0 into every existing row.
            database.execSQL("ALTER TABLE `PrompterContent` ADD COLUMN `" + columnName + "` INTEGER NOT NULL DEFAULT 0");
        }
    }

    public static void addDeviceConfigColumns(SupportSQLiteDatabase database) {
        addTextColumnIfMissing(database, "DeviceConfig", "energyThreshold");
        addTextColumnIfMissing(database, "DeviceConfig", "photoLut");
        addTextColumnIfMissing(database, "DeviceConfig", "photoCfg");
        addTextColumnIfMissing(database, "DeviceConfig", "photoCfgAllwinnerVersion");
        addTextColumnIfMissing(database, "DeviceConfig", "cameraStabilizationCalibAndroid");
        addTextColumnIfMissing(database, "DeviceConfig", "cameraStabilizationCalibPortraitAndroid");
        addTextColumnIfMissing(database, "DeviceConfig", "cameraValue");
        addTextColumnIfMissing(database, "DeviceConfig", "cameraPixels");
        addTextColumnIfMissing(database, "DeviceConfig", "cameraSize");
    }

    public static void addSimultaneousSessionColumns(SupportSQLiteDatabase database) {
        addTextColumnIfMissing(database, "SimultaneousSession", "summary");
        addTextColumnIfMissing(database, "SimultaneousSession", "summaryTaskId");
        addTextColumnIfMissing(database, "SimultaneousSession", "scene");
    }

    public static void addTextColumnIfMissing(SupportSQLiteDatabase database, String tableName, String columnName) {
        if (!hasColumn(database, tableName, columnName)) {
            // The column is nullable with no default, so rows that already exist read NULL for it.
            database.execSQL(LogFormatter.concat("ALTER TABLE `", tableName, "` ADD COLUMN `", columnName, "` TEXT"));
        }
    }

    public static boolean hasColumn(SupportSQLiteDatabase database, String tableName, String columnName) {
        Cursor cursor = database.query("PRAGMA table_info(`" + tableName + "`)");
        try {
            int nameIndex = cursor.getColumnIndex("name");
            // Guards against a result that lacks a name column, where getString would be handed
            // -1.
            if (nameIndex < 0) {
                return false;
            }
            while (cursor.moveToNext()) {
                // The comparison is case-sensitive: a column named only in another case counts as
                // absent.
                if (columnName.equals(cursor.getString(nameIndex))) {
                    return true;
                }
            }
            return false;
        } finally {
            // Runs on every return path, so no probe leaves its cursor open.
            cursor.close();
        }
    }

    // Finds the first positive stamp not yet used, wrapping around to 1 on overflow
    public static int nextAvailableCreateStamp(int baseStamp, HashSet usedStamps) {
        // A zero or negative base starts the search at 1.
        int stamp = baseStamp > 0 ? baseStamp : 1;
        // At most 1,000,001 candidates are tried before giving up with IllegalStateException.
        for (int attempt = 0; attempt <= 1000000; attempt++) {
            if (!usedStamps.contains(stamp) && stamp > 0) {
                return stamp;
            }
            // Example: base 5 with 5 and 6 in the set tries 5, then 6, and returns 7; a used
            // Integer.MAX_VALUE moves on to 1 rather than overflowing.
            stamp = (stamp != Integer.MAX_VALUE && stamp > 0) ? stamp + 1 : 1;
        }
        throw new IllegalStateException("no available create stamp in migration");
    }
}
