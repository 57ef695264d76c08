/*
 * Supplies the SQL for the update and delete statements run against the tables that
 * RecordInsertAdapter fills, with one statement per instance chosen by kind. Only createQuery is
 * defined here. Callers acquire the shared statement from the base class, bind its placeholders by
 * position, execute it and release it, and the bind order must follow the order of the ? marks in
 * the chosen string.
 */
package app.db.dao;

import androidx.room.SharedSQLiteStatement;
import com.dravelio.base.db.AppDatabase;

public final class RecordStatementAdapter extends SharedSQLiteStatement {
    // Selects which update or delete statement this adapter prepares.
    public final int kind;

    public RecordStatementAdapter(AppDatabase appDatabase, int i) {
        super(appDatabase);
        this.kind = i;
    }

    @Override
    public final String createQuery() {
        switch (this.kind) {
            case 0:
                return "DELETE FROM DeviceBanner WHERE firmwareType = ?";
            case 1:
                return "DELETE FROM DeviceConfig WHERE firmwareType = ?";
            case 2:
                return "DELETE FROM DialogueRecord WHERE sessionId = ?";
            case 3:
                // SQLite table names are case-insensitive, so INSPIRATIONRECORD addresses the same
                // table as InspirationRecord; imageUrl binds first and taskId second.
                return "UPDATE INSPIRATIONRECORD SET imageUrl = ? WHERE taskId = ?";
            case 4:
                return "DELETE FROM InspirationRecord WHERE taskId = ?";
            case 5:
                // Bind savedAt, then lat, then lng; a row matches only when both doubles equal the
                // stored values exactly.
                return "UPDATE NavPoiHistory SET savedAt = ? WHERE lat = ? AND lng = ?";
            case 6:
                // Kinds 6, 8, 9 and 15 have no placeholder and no WHERE clause, so they delete or
                // update every row of their table.
                return "DELETE FROM NavPoiHistory";
            case 7:
                return "DELETE FROM NavPoiHistory WHERE id = ?";
            case 8:
                return "DELETE FROM Notification";
            case 9:
                return "UPDATE PrompterContent SET glassFileName = NULL";
            case 10:
                return "DELETE FROM PrompterContent WHERE id = ?";
            case 11:
                // useCount is incremented by SQLite itself, so only two values are bound:
                // lastUsedTime at 1 and id at 2; an id with no matching row changes nothing.
                return "UPDATE PrompterContent SET lastUsedTime = ?, useCount = useCount + 1 WHERE id = ?";
            case 12:
                return "DELETE FROM PrompterContent WHERE title = ?";
            case 13:
                return "DELETE FROM PrompterContent WHERE glassFileName = ?";
            case 14:
                return "DELETE FROM PrompterContent WHERE fileStampId = ?";
            case 15:
                return "DELETE FROM PrompterContent";
            case 16:
                return "DELETE FROM RecordingTranscription WHERE fileMd5 = ?";
            case 17:
                return "DELETE FROM SimultaneousChunk WHERE sessionId = ?";
            case 18:
                return "DELETE FROM SimultaneousSession WHERE id = ?";
            case 19:
                return "UPDATE SimultaneousSession SET summary = ?, summaryTaskId = ?, scene = ? WHERE id = ?";
            case 20:
                return "UPDATE SimultaneousSession SET summaryTaskId = ?, scene = ? WHERE id = ?";
            // Reached for kind 21 and any other value outside 0 to 20.
            default:
                return "DELETE FROM TranslationChunkRecord WHERE sessionId = ?";
        }
    }
}
