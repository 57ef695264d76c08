/*
 * Checks that two protobuf messages keep their fields through a round trip. Each is built, turned
 * into bytes and parsed back.
 */
package com.dravelio.glasses.conn.protos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The glasses' status and battery messages survive the wire: built as the app builds them, sent as bytes and parsed back. */
public class BleMessageTest {

    @Test
    public void runningStatusRoundTrips() throws Exception {
        RunningStatus status = RunningStatus.newBuilder()
                .setTakePicture(false)
                .setAudioRecording(true)
                .setVideoRecording(false)
                .setFileSync(true)
                .setStaLive(true)
                .build();

        // Parsing the message's own bytes must give back every field that was set.
        RunningStatus read = RunningStatus.parseFrom(status.toByteArray());

        assertTrue(read.getAudioRecording());
        assertTrue(read.getFileSync());
        assertTrue(read.getStaLive());
        assertFalse(read.getVideoRecording());
        // takePicture was set to false but still reports presence, because setting a field with
        // tracked presence marks it set even when the value is false.
        assertTrue(read.hasTakePicture());
        // aiTranslate was never set, so it is absent.
        assertFalse(read.hasAiTranslate());
    }

    @Test
    public void batteryInfoRoundTrips() throws Exception {
        // Arbitrary but distinct values, so a field that is read back into the wrong slot shows
        // up.
        BatteryInfo info = BatteryInfo.newBuilder()
                .setCharging(true)
                .setChargeFull(false)
                .setLvl(87)
                .setVolt(3950)
                .setLowLvl(20)
                .setPowerOffLvl(5)
                .build();

        BatteryInfo read = BatteryInfo.parseFrom(info.toByteArray());

        assertTrue(read.getCharging());
        assertFalse(read.getChargeFull());
        assertEquals(87, read.getLvl());
        assertEquals(3950, read.getVolt());
        assertEquals(20, read.getLowLvl());
        assertEquals(5, read.getPowerOffLvl());
    }
}
