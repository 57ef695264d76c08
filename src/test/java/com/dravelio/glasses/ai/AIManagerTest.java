package com.dravelio.glasses.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.server.AiServer;
import translation.server.CountingSpeech;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import app.task.AiRuntime;
import auth.AuthParams;
import auth.SharedHolder;
import com.dravelio.glasses.conn.protos.AudioCtrl;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** An AI conversation the glasses start and cancel with their audio control messages. */
@RunWith(RobolectricTestRunner.class)
public class AIManagerTest {
    private AiServer server;

    @Before
    public void setUp() throws Exception {
        server = new AiServer().begin();
        server.speech = new CountingSpeech();
        AiRuntime.controller.config.baseUrlOverride = server.baseUrl();
        // The phone is online.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    @After
    public void tearDown() {
        server.stop();
        AiRuntime.controller.config.baseUrlOverride = null;
        synchronized (AuthParams.lock) {
            SharedHolder.instance.authStore.reset(true);
        }
    }

    private static AudioCtrl action(AudioCtrl.AudioAction action) {
        return AudioCtrl.newBuilder().setAction(action).build();
    }

    @Test
    public void glassesStartAndCancelAConversation() {
        AIManager manager = AIManager.getInstance();
        // Before the AI service's sign-in is set up, the glasses' start opens nothing.
        long before = manager.currentGeneration();
        manager.parseAudioAction(action(AudioCtrl.AudioAction.AudioDnsStreamStart));
        assertFalse(manager.isAIChatInProgress());
        assertEquals(before, manager.currentGeneration());

        synchronized (AuthParams.lock) {
            SharedHolder.instance.authStore.update(Collections.emptyMap(), server.baseUrl(), null);
        }
        manager.parseAudioAction(action(AudioCtrl.AudioAction.AudioDnsStreamStart));
        assertTrue(manager.isAIChatInProgress());
        assertEquals(before + 1, manager.currentGeneration());

        manager.parseAudioAction(action(AudioCtrl.AudioAction.AudioCancel));
        assertFalse(manager.isAIChatInProgress());
    }
}
