package app.task;

import app.command.DeviceSession;

import java.util.ArrayList;

public final class PendingRequest {
   public final DeviceSession owner;
   public final ArrayList items;
   public final long startTime;
   // The byte count of the audio buffered in items while init is awaited.
   public int retries;
   // Set once the audio input ended while waiting; the resumed stream then finishes after it.
   public boolean cancelled;
   public boolean flushed;

   public PendingRequest(DeviceSession owner, long startTime) {
      this.items = new ArrayList();
      this.owner = owner;
      this.startTime = startTime;
   }

   /**
    * Matches only while not flushed, for the same owner by reference, and less than 2000 ms after
    * start. A time before start never matches.
    */
   public final boolean isSameOwnerWithinWindow(DeviceSession session, long time) {
      if (!this.flushed && this.owner != null && this.owner == session) {
         long start = this.startTime;
         if (time >= start && time - start < 2000L) {
            return true;
         }
      }

      return false;
   }
}
