package com.android.mltcode.paycertificationapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.android.mltcode.paycertification.call.VerificationListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The glasses' pay certification: the app opens the exchange with the glasses, and every answer
 * short of the glasses' own approval ends in a refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class PayCertificationApiTest {
    private final List<byte[]> toGlasses = new ArrayList<>();
    private final List<String> outcomes = new ArrayList<>();
    private final VerificationListener listener = new VerificationListener() {
        @Override public void onSuccess() { outcomes.add("success"); }
        @Override public void onError(int code) { outcomes.add("error " + code); }
        @Override public void onUnknown(int code) { outcomes.add("unknown " + code); }
    };

    @Test
    public void aStartSendsTheTimeThenAsksTheGlassesForTheirState() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PayCertificationApi.init(context, " aa:bb:cc:dd:ee:ff", data -> toGlasses.add(data));
        for (int i = 0; i < 100 && toGlasses.size() < 2; i++) {
            Thread.sleep(10);
        }
        assertEquals(2, toGlasses.size());
        assertEquals(8, toGlasses.get(0)[2]);
        assertArrayEquals(new byte[] {(byte) 0xAA, (byte) 0xBB, 1, 0}, toGlasses.get(1));
    }

    @Test
    public void onlyTheGlassesOwnApprovalPasses() {
        PayCertificationApi.init(RuntimeEnvironment.getApplication(), "AA:BB:CC:DD:EE:FF", data -> toGlasses.add(data));
        PayCertificationApi.distributionData(new byte[] {1, 2, 3}, listener);
        // The glasses' verdict refuses (status 1), and there is no offline voice key to hand on.
        PayCertificationApi.distributionData(new byte[] {(byte) 0xAA, (byte) 0xBB, 4, 1, 1}, listener);
        PayCertificationApi.distributionData(new byte[] {(byte) 0xAA, (byte) 0xBB, 12, 0}, listener);
        PayCertificationApi.distributionData(new byte[] {(byte) 0xAA, (byte) 0xBB, 9, 0}, listener);
        // The glasses still hold a valid certification (0x06, status 0).
        PayCertificationApi.distributionData(new byte[] {(byte) 0xAA, (byte) 0xBB, 6, 1, 0}, listener);
        assertEquals("[error 1000, error 1, error 0, error 0, success]", outcomes.toString());
    }
}
