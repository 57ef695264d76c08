/*
 * Tracks a stream's byte offset and packet count against a fixed packet size for one DeviceSession
 * sink. The constructor rejects sizes of zero or less, so the division and modulo in the boundary
 * check stay valid.
 */
package app.task;

import app.command.DeviceSession;

import java.util.concurrent.atomic.AtomicLong;

public final class PacketTracker {
   public volatile boolean closed = false;
   public final DeviceSession sink;
   public long offset = 0L;
   public boolean paused = false;
   public long lastSeq = 0L;
   public final int packetSize;
   public final AtomicLong packetCount = new AtomicLong();

   public PacketTracker(int packetSize, DeviceSession sink) {
      if (packetSize <= 0) {
         throw new IllegalArgumentException("packetSize");
      } else {
         this.packetSize = packetSize;
         this.sink = sink;
      }
   }

   /**
    * True only when the offset is a positive multiple of packetSize and exactly that many packets
    * were counted. Example: size 100, offset 300 and count 3 gives true. Count 2 or offset 250
    * gives false, and offset 0 is never a boundary.
    */
   public final boolean isFullPacketBoundary() {
      long currentOffset = this.offset;
      if (currentOffset > 0L) {
         long size = (long)this.packetSize;
         if (currentOffset % size == 0L && this.packetCount.get() == this.offset / size) {
            return true;
         }
      }

      return false;
   }
}
