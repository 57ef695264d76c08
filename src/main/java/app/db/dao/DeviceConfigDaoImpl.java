package app.db.dao;

import com.dravelio.base.db.AppDatabase;

/**
 * Room's DAO for DeviceConfig: the database that DbCallable queries and the insert adapter that
 * the saved device configuration goes through.
 */
public final class DeviceConfigDaoImpl {
    public final AppDatabase database;
    public final RecordInsertAdapter insertAdapter;

    public DeviceConfigDaoImpl(AppDatabase database) {
        this.database = database;
        this.insertAdapter = new RecordInsertAdapter(database, 2);
    }
}
