/*
 * Bundles several unrelated helpers in one final class: the int kind picks a role, and the three
 * untyped slots first, second and third hold that role's objects. Roles seen here are a
 * calendar-permission TTS callback (kind 2), a DialogueSessionRecord insert helper (kind 0), a
 * JSON settings reader (kind 1), a context and location holder (kind 6) and an appending log
 * writer. No method checks kind. Each one casts the slots to its own role's types, so calling it
 * on an instance built for another role fails at a cast or on a null slot.
 */
package app.db.dao;


import gallalin.GallaLinChangeListener;

import app.dispatch.TaskDispatcher;
import app.log.AppLog;
import app.task.TimedFlag;

import audio.AudioQueuePlayer;

import tts.TtsCallback;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;


import com.dravelio.base.db.AppDatabase_Impl;
import com.dravelio.base.db.bean.DialogueSessionRecord;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;


import org.json.JSONObject;

public final class CalendarTtsHelper implements TtsCallback {
   public static CalendarTtsHelper instance;
   // selects which role this instance plays
   public final int kind;
   public Object first;
   public Object second;
   public Object third;

   /**
    * Leaves all three slots null; openLogFile fills them when this instance is used as the log
    * writer.
    */
   public CalendarTtsHelper(int kind) {
      this.kind = kind;
   }

   /**
    * Settings role: getVersion reads the version key from the settings object.
    */
   public CalendarTtsHelper(JSONObject settings, JSONObject extras, HashMap values) {
      this.kind = 1;
      this.first = settings;
      this.second = extras;
      this.third = values;
   }

   /**
    * Insert role: second holds the insert adapter that insertRecord uses; third holds the update
    * adapter whose kind 0 query updates DialogueSessionRecord rows.
    */
   public CalendarTtsHelper(AppDatabase_Impl database) {
      this.kind = 0;
      this.first = database;
      this.second = new RecordInsertAdapter(database, 4);
      this.third = new RecordUpdateAdapter(database, 0);
   }

   public CalendarTtsHelper(Context context, LocationManager locationManager) {
      this.kind = 6;
      this.third = new TimedFlag();
      this.first = context;
      this.second = locationManager;
   }

   /**
    * TTS role: first is the flag handed to notifyPromptCompleteOnce, and second is set true by
    * onFileReady once audio has been enqueued.
    */
   public CalendarTtsHelper(GallaLinChangeListener listener, AtomicBoolean promptFlag, AtomicBoolean audioQueued) {
      this.kind = 2;
      this.third = listener;
      this.first = promptFlag;
      this.second = audioQueued;
   }

   @Override
   public void onComplete() {
      AtomicBoolean audioQueued = (AtomicBoolean)this.second;
      AppLog.logDebug("GallaLinChangeListener", "playCalendarPermissionTTS TTS complete, audioQueued=" + audioQueued.get());
      // When audio was queued, completion is left to the player through notifyIfDrained, and the
      // return stops a second notification from this callback.
      if (audioQueued.get()) {
         AudioQueuePlayer player = ((GallaLinChangeListener)this.third).ttsHelper;
         if (player != null) {
            player.notifyIfDrained();
            return;
         }
      }

      // Reached when nothing was queued or the listener no longer has a player, so the prompt is
      // finished here.
      GallaLinChangeListener.notifyPromptCompleteOnce((GallaLinChangeListener)this.third, (AtomicBoolean)this.first, "calendar_tts_complete_without_audio");
   }

   /**
    * Flushes after every line so each entry reaches the file at once; a null writer after closeLog
    * raises a NullPointerException that the catch logs and swallows.
    */
   public void appendLog(String line) {
      try {
         ((BufferedWriter)this.third).write(line);
         ((BufferedWriter)this.third).newLine();
         ((BufferedWriter)this.third).flush();
      } catch (Exception e) {
         AppLog.logMessage("append log failed: " + e.getMessage());
      }

   }

   /**
    * Clears all three slots even when closing fails, so later appendLog calls are logged and
    * ignored instead of writing.
    */
   public void closeLog() {
      BufferedWriter writer = (BufferedWriter)this.third;
      if (writer != null) {
         try {
            writer.close();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      this.third = null;
      this.first = null;
      this.second = null;
   }

   public String getVersion() {
      // Returns an empty string when the settings have no version key.
      return ((JSONObject)this.first).optString("version", "");
   }

   @Override
   public void onFileReady(File file) {
      AtomicBoolean promptFlag = (AtomicBoolean)this.first;
      // A missing or zero-length file is treated as a failed synthesis and ends the prompt with
      // the invalid-file reason.
      if (file.exists() && file.length() > 0L) {
         AppLog.logDebug("GallaLinChangeListener", "playCalendarPermissionTTS onTTSResult path=" + file.getPath() + ", length=" + file.length());
         // The player is created lazily on the listener and reused by later prompts.
         if (((GallaLinChangeListener)this.third).ttsHelper == null) {
            ((GallaLinChangeListener)this.third).ttsHelper = new AudioQueuePlayer();
         }

         ((GallaLinChangeListener)this.third).ttsHelper.setListener(new TaskDispatcher(6, this, promptFlag));
         ((AtomicBoolean)this.second).set(true);
         ((GallaLinChangeListener)this.third).ttsHelper.enqueue(file.getPath());
      } else {
         AppLog.logWarn("GallaLinChangeListener", "playCalendarPermissionTTS invalid TTS file");
         GallaLinChangeListener.notifyPromptCompleteOnce((GallaLinChangeListener)this.third, promptFlag, "calendar_tts_file_invalid");
      }
   }

   /**
    * Runs the insert inside a transaction: setTransactionSuccessful is reached only if the adapter
    * returns, and endTransaction in finally commits or rolls back; the adapter's row id is
    * returned.
    */
   public long insertRecord(DialogueSessionRecord record) {
      AppDatabase_Impl database = (AppDatabase_Impl)this.first;
      database.assertNotSuspendingTransaction();
      database.beginTransaction();

      long id;
      try {
         id = ((RecordInsertAdapter)this.second).insertAndReturnId(record);
         database.setTransactionSuccessful();
      } finally {
         database.endTransaction();
      }

      return id;
   }

   public void writeFileHeader() {
      this.appendLog("\n>>>>>>>>>>>>>>>> File Header >>>>>>>>>>>>>>>>\nBuild Identity     : version=2.6.7_20261113, code=103, channel=domestic, build=20261113T102844Z_257bf215-2a10-4c98-bd6d-6692c9881054\nDevice Manufacturer: " + Build.MANUFACTURER + "\nDevice Model       : " + Build.MODEL + "\nAndroid Version    : " + Build.VERSION.RELEASE + "\nAndroid SDK        : " + Build.VERSION.SDK_INT + "\n<<<<<<<<<<<<<<<< File Header <<<<<<<<<<<<<<<<\n\n");
   }

   /**
    * Records the name and file in the slots first. If the file is absent it creates parent
    * directories and an empty file; a bare name with no parent makes getParentFile null, which the
    * catch turns into closeLog and false.
    */
   public boolean openLogFile(File file) {
      this.first = file.getName();
      this.second = file;
      boolean created;
      if (!file.exists()) {
         try {
            File parentFile = ((File)this.second).getParentFile();
            if (!parentFile.exists()) {
               parentFile.mkdirs();
            }

            ((File)this.second).createNewFile();
            created = true;
         } catch (Exception e) {
            e.printStackTrace();
            this.closeLog();
            return false;
         }
      } else {
         created = false;
      }

      try {
         // Append mode keeps earlier content, and the header is written only for a file created by
         // this call.
         this.third = new BufferedWriter(new FileWriter((File)this.second, true));
         if (created) {
            this.writeFileHeader();
         }

         return true;
      } catch (Exception e) {
         e.printStackTrace();
         this.closeLog();
         return false;
      }
   }

   @Override
   public void onError(int code) {
      AppLog.logWarn("GallaLinChangeListener", "TTS playCalendarPermissionTTS error code=" + code);
      // The numeric code is embedded in the reason, for example code 3 gives calendar_tts_error_3.
      String reason = "calendar_tts_error_" + code;
      AtomicBoolean promptFlag = (AtomicBoolean)this.first;
      GallaLinChangeListener.notifyPromptCompleteOnce((GallaLinChangeListener)this.third, promptFlag, reason);
   }

}
