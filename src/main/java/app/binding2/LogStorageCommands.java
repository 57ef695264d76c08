/*
 * Wraps a BleConnection to build and enqueue device log storage commands, post AI status pushes to
 * its command runtime, and read its session token under the connection lock.
 */
package app.binding2;

import com.dravelio.glasses.conn.protos.LogStorageAction;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.command.Command;
import app.command.CommandId;
import app.tasks.ActionEvent;
import packet.PacketBuilder;

public final class LogStorageCommands {
  public final BleConnection connection;

  public LogStorageCommands(BleConnection connection) {
    this.connection = connection;
  }

  public void sendLogStorageCommand(
      WriteOwner owner,
      LogStorageAction action,
      long fileTime,
      int offset,
      long size,
      LogTransferCondition condition,
      DeviceLogUploader uploadListener) {
    // START is the action byte alone; READ adds a 4-byte file time, 4-byte offset and 2-byte 256;
    // FINISH adds file time and a 4-byte size; any other action adds only file time.
    int len = action == LogStorageAction.START
        ? 1
        : action == LogStorageAction.READ
            ? 11
            : action == LogStorageAction.FINISH ? 9 : Integer.BYTES + 1;
    // Little-endian, so a READ at offset 512 writes the offset as 00 02 00 00 and the 256 as 00
    // 01.
    ByteBuffer buffer = ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN);
    buffer.put((byte) action.getNumber());
    if (len > Byte.BYTES) {
      // fileTime and size keep only their low 32 bits after the int casts.
      buffer.putInt((int) fileTime);
    }
    if (action == LogStorageAction.READ) {
      buffer.putInt(offset).putShort((short) 256);
    }
    if (action == LogStorageAction.FINISH) {
      buffer.putInt((int) size);
    }
    byte[] payload = buffer.array();
    LogStorageRequest parameters = new LogStorageRequest(owner, action, fileTime, offset,
        uploadListener);

    DispatchingCallback responseHandler = new DispatchingCallback(uploadListener, 6);
    Command command = Command.createModelFeature(
            CommandId.DOWNLOAD_DEVICE_LOGS, (byte) -1, (byte) 7, PacketBuilder.build(255, 7, payload), null,
            responseHandler)
        .withParameters(parameters, null)
        .withCondition(new ActionEvent(
            condition, 6));
    connection.getRequestQueue().enqueue(command);
  }

  public void pushAiStatus() {
    CommandRuntime runtime = connection.requestQueue;
    // Only posts a task to the runtime; the push itself happens when that task runs.
    runtime.post(new CallbackDispatchTask(16, runtime, CommandId.PUSH_AI_STATUS, false));
  }

  public Object getSyncedSnapshot() {
    BleConnection current = connection;
    Object token;
    // Reads the token under the connection monitor, the same lock emitFlowStatus takes.
    synchronized (current) {
      token = current.sessionToken;
    }
    return token;
  }
}
