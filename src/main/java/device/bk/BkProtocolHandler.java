/*
 * Frames outgoing commands as opCode/length packets and turns GATT notifications into Packet
 * objects, rejoining data the device sends in pieces. decode sends notify-characteristic bytes
 * either straight to decodePackets or first through assembleSplitPacket for chunks that start with
 * 0x5a. decodePackets buffers status-3 operation fragments per opCode with appendFragment and
 * joins them in assembleFragment when the status-0 packet arrives. The split-chunk list and the
 * per-opCode fragment map are shared state, reached through the synchronized encode, decode,
 * decodePackets and clearFragments. Each buffered fragment gets a timeout task on one static
 * scheduler that all handler instances share.
 */
package device.bk;

import app.task.NamedThreadFactory;

import app.command.Channel;
import app.command.Codec;
import app.command.Command;
import app.command.CommandId;
import app.command.Packet;
import app.command.PacketType;

import app.device.BkGattProfile;

import app.avi.util.CommonHelpers;

import android.bluetooth.BluetoothGattCharacteristic;

import app.format.LogFormatter;

import app.util4.ImageBackupUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * BK 设备 GATT 通讯的命令编解码器。
 *
 * <p>协议约定：
 * <ol>
 *   <li>发送的操作包使用 little endian：{@code opCode[2] | length[2] | data[length]}。</li>
 *   <li>接收的操作包使用 little endian：{@code opCode[2] | status[1] | length[2] | data[length]}。</li>
 *   <li>首字节为 {@code 0x5a} 的通知为分包：第二字节高 4 位为总片数减一，低 4 位为当前片序号。</li>
 * </ol>
 */
public final class BkProtocolHandler implements Codec {
    /**
     * 距上一个分片超过该时长后，新到达的 JSON 分片视为新消息的开始，单位纳秒。
     */
    public static final long FRAGMENT_TIMEOUT_NANOS = TimeUnit.MILLISECONDS.toNanos(200);
    /**
     * Single-thread scheduler for fragment timeout tasks; being static, one thread serves every
     * BkProtocolHandler instance.
     */
    public static final ScheduledThreadPoolExecutor SCHEDULER;

    /**
     * 单个 opCode 分片缓冲区的字节上限。
     */
    private static final int DEFAULT_FRAGMENT_BUFFER_MAX_BYTES = 64 * 1024;
    /**
     * Supplies the two notification characteristics that decode compares against.
     */
    public final BkGattProfile profile;
    /**
     * Delay before a buffered fragment's timeout task runs, counted from its latest chunk; fixed
     * at 5000 ms, separate from the 200 ms FRAGMENT_TIMEOUT_NANOS used to detect a new message.
     */
    public final long fragmentTimeoutMillis;
    public final int maxFragmentBytes;
    /**
     * Counter that only grows; each appendFragment call takes the next value, so each scheduled
     * timeout task carries a distinct number.
     */
    public long fragmentSequence;
    /**
     * Payloads of the 0x5a chunks received so far for the current split message, in index order;
     * its size is the index the next chunk must carry.
     */
    public final ArrayList<byte[]> splitChunks = new ArrayList<>();
    /**
     * Pending status-3 operation fragments keyed by opCode, so fragments of different opCodes are
     * buffered independently.
     */
    public final HashMap<Integer, PendingFragment> fragments = new HashMap<>();
    /**
     * Total chunk count announced by chunk index 0 of the current split message; 0 when no split
     * message is in progress.
     */
    public int splitExpectedCount = 0;

    static {
        SCHEDULER = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory(7));
        // With this policy, a cancelled timeout leaves the queue at once instead of waiting there
        // until its delay ends.
        SCHEDULER.setRemoveOnCancelPolicy(true);
    }

    public BkProtocolHandler(BkGattProfile profile) {
        this.profile = profile;
        this.fragmentTimeoutMillis = 5000L;
        this.maxFragmentBytes = DEFAULT_FRAGMENT_BUFFER_MAX_BYTES;
    }

    /**
     * Appends a readable payload summary to a log line: the whole text if it is balanced JSON,
     * otherwise printable text of at most 128 characters, and nothing for empty, whitespace-only
     * or binary payloads.
     */
    public static void appendPayloadPreview(StringBuilder builder, byte[] payload) {
        if (ImageBackupUtils.isNullOrEmpty(payload)) {
            return;
        }
        String payloadText = new String(payload, StandardCharsets.UTF_8).trim();
        if (payloadText.isEmpty()) {
            return;
        }
        if (isJsonStructure(payloadText)) {
            builder.append(", payloadJson=").append(payloadText);
            return;
        }
        // Any control character (below 32, or DEL) marks the payload as binary, so nothing is
        // appended. trim has already removed such characters at both ends, so only inner ones
        // count here.
        for (int index = 0; index < payloadText.length(); index++) {
            char value = payloadText.charAt(index);
            if (value < 32 || value == 127) {
                return;
            }
        }
        if (payloadText.length() <= 128) {
            builder.append(", payloadText=").append(payloadText);
        }
    }

    /**
     * 取消某个分片的超时任务（如果有）。
     */
    public static void cancelFragmentTimeout(PendingFragment pending) {
        if (pending == null || pending.timeoutFuture == null) {
            return;
        }
        // cancel(false) does not interrupt a timeout task that is already running; clearing the
        // field keeps a later call from cancelling the same future again.
        pending.timeoutFuture.cancel(false);
        pending.timeoutFuture = null;
    }

    /**
     * Checks bracket balance only, not full JSON grammar: braces and brackets inside quoted
     * strings are ignored, and once the outermost bracket closes only whitespace may follow. For
     * example, {"a":"}"} passes, while {}x and [} fail.
     */
    public static boolean isJsonStructure(String payloadText) {
        if (payloadText == null) {
            return false;
        }
        String text = payloadText.trim();
        if (text.length() < 2 || (text.charAt(0) != '{' && text.charAt(0) != '[')) {
            return false;
        }
        // Nesting depth can never exceed the text length, so a stack of that size cannot overflow.
        char[] stack = new char[text.length()];
        int size = 0;
        boolean isInsideString = false;
        boolean isEscaped = false;
        boolean completed = false;
        for (int index = 0; index < text.length(); index++) {
            char value = text.charAt(index);
            if (completed) {
                if (!Character.isWhitespace(value)) {
                    return false;
                }
                continue;
            }
            if (isInsideString) {
                if (isEscaped) {
                    isEscaped = false;
                    continue;
                }
                if (value == '\\') {
                    isEscaped = true;
                    continue;
                }
                if (value == '"') {
                    isInsideString = false;
                }
                continue;
            }
            if (value == '"') {
                isInsideString = true;
                continue;
            }
            if (value == '{' || value == '[') {
                stack[size++] = value;
                continue;
            }
            if (value == '}' || value == ']') {
                if (size == 0) {
                    return false;
                }
                char opening = stack[--size];
                // Fails when the closer does not match the latest opener, as with [ followed by }.
                if ((opening != '{' || value != '}') && (opening != '[' || value != ']')) {
                    return false;
                }
                // Becomes true only when the outermost bracket closes; any later non-whitespace
                // character then makes the result false.
                completed = (size == 0);
            }
        }
        return completed && !isInsideString && !isEscaped;
    }

    /**
     * Decides whether a payload looks like the start of a new message. For opCode 42 (0x2a) only a
     * "media/" prefix counts; for every other opCode the trimmed text must start with { or [. A
     * null or empty payload is never a start.
     */
    public static boolean isJsonOrMediaPayload(int opCode, byte[] payload) {
        if (ImageBackupUtils.isNullOrEmpty(payload)) {
            return false;
        }
        String payloadText = new String(payload, StandardCharsets.UTF_8).trim();
        if (opCode == 42) {
            return payloadText.startsWith("media/");
        }
        return payloadText.startsWith("{") || payloadText.startsWith("[");
    }

    /**
     * The first argument is written after "payloadLength=", so encode passes the payload length
     * here.
     */
    public static void logTx(int mtu, Command command, byte[] sendData) {
        StringBuilder builder = new StringBuilder();
        builder.append("bk tx: opcode=");
        builder.append(command.getOpcode());
        builder.append(", command=");
        builder.append(command.getCommandId());
        builder.append(", payloadLength=");
        builder.append(mtu);
        appendPayloadPreview(builder, sendData);
        CommonHelpers.logVerbose(builder.toString());
    }

    /**
     * 将命令编码为即将发送的数据。
     *
     * <p>{@link Channel#SSID} / {@link Channel#PASSWORD} 通道的命令原样返回其负载；
     * 其他命令按 opCode 打包，opCode 为负时返回 null。
     *
     * @param command 输入命令
     * @return 可直接发送的数据包，或 null
     */
    @Override
    public synchronized byte[] encode(Command command) {
        // SSID and PASSWORD payloads go out unframed, with no opCode/length header, and never
        // touch fragment state.
        if (command.getChannel() == Channel.SSID || command.getChannel() == Channel.PASSWORD) {
            byte[] sendData = command.getPayload();
            StringBuilder builder = new StringBuilder("bk tx raw: channel=");
            builder.append(command.getChannel());
            builder.append(", payloadLength=");
            builder.append(sendData != null ? sendData.length : 0);
            // 密码内容不写入日志
            if (command.getChannel() != Channel.PASSWORD) {
                appendPayloadPreview(builder, sendData);
            }
            CommonHelpers.logVerbose(builder.toString());
            return command.getPayload();
        }

        // 业务命令信息异常，不处理避免后续其他问题
        if (command.getOpcode() < 0) {
            return null;
        }
        // 新命令开始执行前清理旧分片，避免之前状态串数据
        clearFragment(command.getOpcode(), "new outbound request");

        // 业务数据包，构建新的包
        byte[] sendData = command.getPayload();
        int length = sendData == null ? 0 : sendData.length;
        // Header is four little-endian bytes. For example, opCode 0x0123 with a 3-byte payload
        // gives 23 01 03 00 followed by the payload.
        byte[] packet = new byte[4 + length];
        packet[0] = (byte) (command.getOpcode() & 0xFF);
        packet[1] = (byte) ((command.getOpcode() >> 8) & 0xFF);
        packet[2] = (byte) (length & 0xFF);
        packet[3] = (byte) ((length >> 8) & 0xFF);
        if (length > 0) {
            System.arraycopy(sendData, 0, packet, 4, length);
        }
        logTx(length, command, sendData);
        return packet;
    }

    /**
     * 解码单条特征通知。
     *
     * <p>媒体通知特征的数据作为 STREAM 包原样返回；通知特征的数据按操作包解码，
     * 以 {@code 0x5a} 开头的分包先拼接完整后再解码。
     *
     * @param characteristic 当前触发的特征
     * @return 业务报文列表
     */
    @Override
    public synchronized List<Packet> decode(BluetoothGattCharacteristic characteristic) {
        // Null or empty notifications produce no packets, so the value[0] checks below always have
        // a byte to read.
        byte[] value = characteristic.getValue();
        if (ImageBackupUtils.isNullOrEmpty(value)) {
            return Collections.emptyList();
        }
        if (BkGattProfile.isSameCharacteristic(profile.notifyCharacteristicEA07, characteristic)) {
            // Media notifications skip all parsing: the raw bytes become one STREAM packet with
            // status 0 and opCode -1.
            return Collections.singletonList(new Packet(CommandId.UNKNOWN, PacketType.STREAM, value, 0, -1));
        }
        // Notifications from any characteristic other than the two in the profile are ignored.
        if (!BkGattProfile.isSameCharacteristic(profile.notifyCharacteristic, characteristic)) {
            return Collections.emptyList();
        }
        if (value[0] == 0x5a) {
            value = assembleSplitPacket(value);
            // While a split message is still incomplete, or after a bad chunk, nothing is
            // delivered.
            return value == null ? Collections.emptyList() : decodePackets(value);
        }
        return decodePackets(value);
    }

    /**
     * 拼接以 {@code 0x5a} 开头的分包。
     *
     * @param value notify 上报的原始字节
     * @return 收齐全部分片后拼接的数据；分片无效或尚未收齐时返回 null
     */
    public byte[] assembleSplitPacket(byte[] value) {
        // Split header is five bytes: 0x5a, the count/index byte, a third byte not read here, and
        // a two-byte chunk length at offsets 3 and 4.
        if (value.length < 5) {
            return null;
        }
        // For example, 0x21 gives totalSize = 2 + 1 = 3 and currentSize = 1, the second of three
        // chunks.
        int totalSize = ((value[1] & 0xF0) >> 4) + 1;
        int currentSize = value[1] & 0xF;
        int packLength = ImageBackupUtils.readUnsignedShort(value[4], value[3]);
        // A chunk whose declared length does not match its actual size drops any partial message,
        // so later chunks cannot join corrupt data.
        if (totalSize > 0x10 || value.length != packLength + 5) {
            clearSplitChunks();
            CommonHelpers.logError("bk split packet invalid: " + ImageBackupUtils.bytesToHex(value));
            return null;
        }
        // Index 0 always starts a new message and discards earlier chunks, so a message
        // interrupted midway is simply overwritten.
        if (currentSize == 0) {
            clearSplitChunks();
            splitExpectedCount = totalSize;
        } else if (splitExpectedCount != totalSize || splitChunks.size() != currentSize) {
            clearSplitChunks();
            CommonHelpers.logError("bk split packet out of order: " + ImageBackupUtils.bytesToHex(value));
            return null;
        }
        byte[] payload = new byte[packLength];
        if (packLength > 0) {
            System.arraycopy(value, 5, payload, 0, packLength);
        }
        splitChunks.add(payload);
        // Only the chunk whose index is totalSize - 1 triggers assembly; the result is then parsed
        // by decodePackets as an ordinary operation packet.
        if (currentSize + 1 != totalSize) {
            return null;
        }

        int payloadSize = 0;
        for (byte[] chunk : splitChunks) {
            payloadSize += chunk.length;
        }
        byte[] result = new byte[payloadSize];
        int index = 0;
        for (byte[] chunk : splitChunks) {
            System.arraycopy(chunk, 0, result, index, chunk.length);
            index += chunk.length;
        }
        // Reset after joining so the next 0x5a chunk must start again at index 0.
        clearSplitChunks();
        return result;
    }

    public void clearSplitChunks() {
        splitChunks.clear();
        splitExpectedCount = 0;
    }

    /**
     * Drops one opCode's pending fragment and cancels its timeout; does nothing if none is
     * buffered.
     */
    public void clearFragment(int opCode, String reason) {
        PendingFragment removed = fragments.remove(opCode);
        if (removed == null) {
            return;
        }
        cancelFragmentTimeout(removed);
        CommonHelpers.logDebug("bk operation fragment cleared: opcode=" + opCode
                + ", reason=" + reason);
    }

    /**
     * Resets all buffered state, both the per-opCode fragments and the partial split message.
     */
    public synchronized void clearFragments(String reason) {
        int size = fragments.size();
        for (PendingFragment pending : fragments.values()) {
            cancelFragmentTimeout(pending);
        }
        fragments.clear();
        clearSplitChunks();
        if (size > 0) {
            CommonHelpers.logDebug("bk operation fragments cleared: reason="
                    + reason + ", count=" + size);
        }
    }

    /**
     * Parses one operation packet: opCode from bytes 0 and 1, status from byte 2, length from
     * bytes 3 and 4, then the data. For automatically reported opCodes it buffers or joins
     * status-3 fragments before building the Packet.
     */
    public synchronized List<Packet> decodePackets(byte[] value) {
        // A packet too short for its header discards all buffered fragments, because its opCode
        // cannot be read to clear only one.
        if (value.length < 5) {
            clearFragments("short operation packet");
            CommonHelpers.logError("bk packet length too short: " + ImageBackupUtils.bytesToHex(value));
            return Collections.emptyList();
        }
        int opCode = ImageBackupUtils.readUnsignedShort(value[1], value[0]);
        int status = value[2] & 0xFF;
        int packLength = ImageBackupUtils.readUnsignedShort(value[4], value[3]);
        // The declared length must match exactly; on mismatch only this opCode's pending fragment
        // is dropped.
        if (value.length != packLength + 5) {
            clearFragment(opCode, "packet length mismatch");
            CommonHelpers.logError("bk packet length mismatch: " + ImageBackupUtils.bytesToHex(value));
            return Collections.emptyList();
        }
        byte[] payload = null;
        if (packLength > 0) {
            payload = new byte[packLength];
            System.arraycopy(value, 5, payload, 0, packLength);
        }
        // Opcodes 0x32 and 0x3a skip fragment handling and are always delivered as single packets.
        boolean autoReport = opCode != 0x32 && opCode != 0x3a;

        if (autoReport) {
            // status 3：消息未结束，先缓存该分片
            if (status == 0x03) {
                PendingFragment existing = fragments.get(opCode);
                // An existing buffer plus a chunk that looks like a new message start needs a
                // decision: is this a new message, or the next part of the buffered one?
                if (existing != null && isJsonOrMediaPayload(opCode, payload)) {
                    // For 0x2a and 0x44, a chunk that looks like a message start always discards
                    // the earlier buffer.
                    if (opCode == 0x2a || opCode == 0x44) {
                        clearFragment(opCode, "new message started");
                    } else {
                        // Scans the buffered bytes one byte at a time to see whether they end
                        // inside a quoted string. Bytes of multi-byte UTF-8 characters are 0x80 or
                        // above, so they never match the quote or backslash.
                        boolean insideString = false;
                        boolean escaping = false;
                        byte[] rawBytes = existing.data.toByteArray();
                        for (byte rawByte : rawBytes) {
                            char text = (char) (rawByte & 0xFF);
                            if (!insideString) {
                                if (text == '"') {
                                    insideString = true;
                                }
                            } else if (escaping) {
                                escaping = false;
                            } else if (text == '\\') {
                                escaping = true;
                            } else if (text == '"') {
                                insideString = false;
                            }
                        }
                        if (!insideString) {
                            // 已缓存内容以 ':' '[' ',' 结尾时，新分片仍是同一条 JSON 的续片
                            boolean waitingContinuation = false;
                            rawBytes = existing.data.toByteArray();
                            // Finds the last non-whitespace buffered character.
                            for (int index = rawBytes.length - 1; index >= 0; index--) {
                                char text = (char) (rawBytes[index] & 0xFF);
                                if (Character.isWhitespace(text)) {
                                    continue;
                                }
                                waitingContinuation = text == ':' || text == '[' || text == ',';
                                break;
                            }
                            if (waitingContinuation) {
                                appendFragment(opCode, payload);
                                return Collections.emptyList();
                            }
                            // If the buffered JSON is not waiting for a value and 200 ms or more
                            // have passed since its last chunk, the old buffer is dropped and this
                            // chunk starts a new message. A shorter gap keeps it as a
                            // continuation.
                            if (System.nanoTime() - existing.lastUpdate >= FRAGMENT_TIMEOUT_NANOS) {
                                clearFragment(opCode, "new message started");
                            }
                        }
                    }
                }
                appendFragment(opCode, payload);
                return Collections.emptyList();
            }
            // Status 0 ends a message: the buffered fragment, if any, is taken out of the map
            // before it is joined.
            if (status == 0x00) {
                PendingFragment completed = fragments.remove(opCode);
                if (completed != null) {
                    // If the final chunk is complete on its own, the stale buffer is discarded
                    // instead of prepended: for 0x2a a "media/" prefix is enough, for other
                    // opCodes it must also pass isJsonStructure. A null final payload never
                    // counts, so it goes to assembleFragment.
                    boolean replaceStale = isJsonOrMediaPayload(opCode, payload);
                    if (replaceStale && opCode != 0x2a) {
                        String completePayload = new String(payload, StandardCharsets.UTF_8).trim();
                        replaceStale = isJsonStructure(completePayload);
                    }
                    if (replaceStale) {
                        cancelFragmentTimeout(completed);
                        CommonHelpers.logDebug("bk stale operation fragment replaced: opcode="
                                + opCode + ", staleChunks=" + completed.chunks);
                    } else {
                        payload = assembleFragment(opCode, completed, payload);
                        if (payload == null) {
                            // A fragment that went over the size limit produces no packet at all.
                            return Collections.emptyList();
                        }
                        packLength = payload.length;
                    }
                }
            } else {
                // Any status other than 0 or 3 ends the message: the buffer is dropped and this
                // packet is delivered alone.
                clearFragment(opCode, "terminal status=" + status);
            }
        }

        PacketType packetType;
        // Listed opCodes are always EVENT. Status is read as 0 to 255, so every other packet is a
        // RESPONSE.
        if (opCode == 0x32 || opCode == 0x2a || opCode == 0x3a || opCode == 0x3b
                || opCode == 0x3f || opCode == 0x3d || opCode == 0x43 || opCode == 0x44
                || opCode == 0x03ed || status == 0x03) {
            packetType = PacketType.EVENT;
        } else if (status == 0x00 || status == 0x64 || status > 0) {
            packetType = PacketType.RESPONSE;
        } else {
            packetType = PacketType.EVENT;
        }
        Packet packet = new Packet(CommandId.BK_OPCODE, packetType, payload, status, opCode);
        StringBuilder builder = LogFormatter.buildLog(opCode, status, "bk rx: opcode=", ", status=", ", type=");
        builder.append(packetType);
        builder.append(", payloadLength=");
        builder.append(packLength);
        appendPayloadPreview(builder, payload);
        CommonHelpers.logVerbose(builder.toString());
        return Collections.singletonList(packet);
    }

    /**
     * Adds one status-3 chunk to the opCode's buffer, creating it if needed, and restarts its
     * timeout.
     */
    public void appendFragment(int opCode, byte[] payload) {
        PendingFragment pending = fragments.get(opCode);
        if (pending == null) {
            pending = new PendingFragment();
            fragments.put(opCode, pending);
        }
        // Chunks are counted even after the buffer overflows, so the assembled log shows the true
        // chunk count.
        pending.chunks++;
        if (!pending.finished) {
            int chunkLength = payload == null ? 0 : payload.length;
            // Written as a subtraction so the size plus the chunk is never summed. For example,
            // with a 65536-byte limit, 65000 buffered and a 600-byte chunk, 65000 > 64936 marks
            // the fragment finished and empties its data.
            if (pending.data.size() > maxFragmentBytes - chunkLength) {
                pending.finished = true;
                pending.data.reset();
                CommonHelpers.logError("bk operation fragment exceeds limit: opcode="
                        + opCode + ", maxBytes=" + maxFragmentBytes);
            } else if (chunkLength > 0) {
                pending.data.write(payload, 0, payload.length);
            }
        }
        // lastUpdate feeds the 200 ms new-message check in decodePackets.
        pending.lastUpdate = System.nanoTime();
        cancelFragmentTimeout(pending);
        // The stored sequence number is handed to the new task, so the fragment records which task
        // was scheduled last.
        pending.timestamp = ++fragmentSequence;
        pending.timeoutFuture = SCHEDULER.schedule(new FragmentTask(this, opCode, pending.timestamp),
                fragmentTimeoutMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Joins the buffered data with the final status-0 payload. It returns null, and logs the drop,
     * if the buffer had overflowed or the final payload would exceed maxFragmentBytes.
     */
    public byte[] assembleFragment(int opCode, PendingFragment pending, byte[] payload) {
        // The fragment is already out of the map, so its pending timeout is cancelled first.
        cancelFragmentTimeout(pending);
        pending.chunks++;
        if (pending.finished || pending.data.size()
                > maxFragmentBytes - (payload == null ? 0 : payload.length)) {
            CommonHelpers.logError("bk operation fragment dropped: opcode=" + opCode
                    + ", reason=payload too large, maxBytes=" + maxFragmentBytes);
            return null;
        }
        if (payload != null && payload.length > 0) {
            pending.data.write(payload, 0, payload.length);
        }
        // The joined bytes replace the final packet's payload, and decodePackets takes packLength
        // from their length.
        byte[] assembled = pending.data.toByteArray();
        CommonHelpers.logVerbose("bk operation fragments assembled: opcode=" + opCode
                + ", chunks=" + pending.chunks + ", payloadLength=" + assembled.length);
        return assembled;
    }
}
