package app.p2p;

import java.io.EOFException;
import O0.DataSource;
import j1.PageBuffer;
import t0.PlaybackCallbackRunner;
import w0.BitReader;
import app.firmware.ota.ImageFileChecker;

/**
 * media3's OggPacket (the page-by-page packet reader) that R8 merged into {@link SessionSnapshot}; media3
 * serves it and nothing in the app uses it, so this file stays out of the build (build/excluded.txt).
 */
public final class SessionSnapshotLibraryInternals {
    public final Object pendingSsid;
    public final Object payload;
    public int generation;
    public boolean active;
    public int bindingMode;

    // 按页读取分段数据包时使用的状态
    public SessionSnapshotLibraryInternals() {
        pendingSsid = new PageBuffer();
        payload = new BitReader(0, new byte[65025]);
        // -1 means no page is loaded yet, so populate reads a page header first.
        generation = -1;
    }

    /**
     * Sums lace values from startSegment until one is below 255 or the page's segments run out,
     * leaving the number of laces consumed in bindingMode. Laces 255, 255, 10 give 520 with
     * bindingMode 3.
     */
    public int calculatePacketSize(int startSegment) {
        int size = 0;
        this.bindingMode = 0;
        int segmentLength;
        do {
            int offset = this.bindingMode;
            PageBuffer header = (PageBuffer) this.pendingSsid;
            if (startSegment + offset >= header.segmentCount) {
                return size;
            }
            int[] laces = header.laces;
            this.bindingMode = offset + 1;
            segmentLength = laces[offset + startSegment];
            size += segmentLength;
        } while (segmentLength == 255);
        return size;
    }

    public boolean populate(DataSource input) throws EOFException, PlaybackCallbackRunner {
        ImageFileChecker.checkArgument(input != null);
        boolean wasActive = this.active;
        BitReader packet = (BitReader) this.payload;
        // The previous call returned a complete packet; start a new one in the same buffer.
        if (wasActive) {
            this.active = false;
            packet.reset(0);
        }
        while (!this.active) {
            int segmentIndex = this.generation;
            PageBuffer header = (PageBuffer) this.pendingSsid;
            if (segmentIndex < 0) {
                if (!header.skipToNextPage(input, -1L) || !header.populate(input, true)) {
                    return false;
                }
                int bytesToSkip = header.headerSize;
                int firstSegment;
                // With type bit 1 set and an empty buffer, the page opens with the tail of a
                // packet begun earlier, which is skipped along with the header.
                if ((header.type & 1) == 1 && packet.limit == 0) {
                    bytesToSkip += calculatePacketSize(0);
                    firstSegment = this.bindingMode;
                } else {
                    firstSegment = 0;
                }
                try {
                    input.skipFully(bytesToSkip, false);
                } catch (EOFException e) {
                    return false;
                }
                this.generation = firstSegment;
            }
            int size = calculatePacketSize(this.generation);
            int nextIndex = this.generation + this.bindingMode;
            if (size > 0) {
                packet.ensureCapacity(packet.limit + size);
                byte[] data = packet.data;
                int limit = packet.limit;
                try {
                    input.readFully(limit, size, data, false);
                } catch (EOFException e) {
                    return false;
                }
                packet.setLimit(packet.limit + size);
                // A final lace of 255 means the packet continues in the next segment or page.
                this.active = header.laces[nextIndex - 1] != 255;
            }
            // All segments of this page are used; -1 makes the next loop pass load a new page.
            if (nextIndex == header.segmentCount) {
                nextIndex = -1;
            }
            this.generation = nextIndex;
        }
        return true;
    }
}
