/*
 * Supplies Room with one of three SQL statements, chosen by an integer, and fills that statement's
 * placeholders from an entity. Kind 0 updates a DialogueSessionRecord row, kind 1 deletes a
 * PrompterContent row by id, and every other kind updates a PrompterContent row. createQuery and
 * bind switch on the same final kind, so for one adapter instance the SQL text and the bound
 * values always match.
 */
package app.db.dao;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;

import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.bean.DialogueSessionRecord;
import com.dravelio.base.db.bean.PrompterContent;

public final class RecordUpdateAdapter extends EntityDeletionOrUpdateAdapter {
   // selects which statement this adapter serves
   public final int kind;

   /**
    * The kind is fixed here, and every entity later passed to bind must be of the class that kind
    * expects, or the cast in bind throws ClassCastException.
    */
   public RecordUpdateAdapter(AppDatabase database, int kind) {
      super(database);
      this.kind = kind;
   }

   @Override
   public final String createQuery() {
      String query;
      switch(this.kind) {
         case 0:
            query = "UPDATE OR ABORT `DialogueSessionRecord` SET `id` = ?,`createTime` = ?,`endTime` = ?,`originalText` = ?,`translatedText` = ?,`phoneLanguage` = ?,`glassesLanguage` = ? WHERE `id` = ?";
            break;
         case 1:
            query = "DELETE FROM `PrompterContent` WHERE `id` = ?";
            break;
         // Any kind other than 0 or 1, such as 2 or -1, selects this PrompterContent update.
         default:
            query = "UPDATE OR ABORT `PrompterContent` SET `id` = ?,`title` = ?,`content` = ?,`createTime` = ?,`lastUsedTime` = ?,`useCount` = ?,`languageCode` = ?,`fileStampId` = ?,`updateStampId` = ?,`glassFileName` = ? WHERE `id` = ?";
      }

      return query;
   }

   public void bind(SupportSQLiteStatement statement, Object entity) {
      switch(this.kind) {
         case 0:
            DialogueSessionRecord record = (DialogueSessionRecord)entity;
            statement.bindLong(1, record.getId());
            statement.bindLong(2, record.getCreateTime());
            statement.bindLong(3, record.getEndTime());
            // Nullable text columns get bindNull rather than bindString, while the long columns
            // are bound straight from their getters.
            if (record.getOriginalText() == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, record.getOriginalText());
            }

            if (record.getTranslatedText() == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, record.getTranslatedText());
            }

            if (record.getPhoneLanguage() == null) {
               statement.bindNull(6);
            } else {
               statement.bindString(6, record.getPhoneLanguage());
            }

            if (record.getGlassesLanguage() == null) {
               statement.bindNull(7);
            } else {
               statement.bindString(7, record.getGlassesLanguage());
            }

            // Placeholder 8 is the WHERE id, so the row matched is the one whose id equals the
            // record's id, which placeholder 1 also writes back unchanged.
            statement.bindLong(8, record.getId());
            break;
         case 1:
            // Kind 1's DELETE has a single placeholder, the id in its WHERE clause.
            statement.bindLong(1, ((PrompterContent)entity).id);
            break;
         default:
            PrompterContent content = (PrompterContent)entity;
            statement.bindLong(1, content.id);
            if (content.getTitle() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, content.getTitle());
            }

            if (content.getContent() == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, content.getContent());
            }

            statement.bindLong(4, content.getCreateTime());
            statement.bindLong(5, content.getLastUsedTime());
            statement.bindLong(6, content.getUseCount());
            if (content.getLanguageCode() == null) {
               statement.bindNull(7);
            } else {
               statement.bindString(7, content.getLanguageCode());
            }

            statement.bindLong(8, content.getFileStampId());
            statement.bindLong(9, content.getUpdateStampId());
            if (content.getGlassFileName() == null) {
               statement.bindNull(10);
            } else {
               statement.bindString(10, content.getGlassFileName());
            }

            // Eleven placeholders in all: ten SET columns, then the id again for the WHERE clause,
            // the same value as placeholder 1.
            statement.bindLong(11, content.id);
      }

   }
}
