/*
 * Tests AuthManager's token fetch. Each test fills the manager's auth store, builds an AuthRequest
 * with getCredentials and calls acquireToken, on a worker thread where a real attempt is wanted.
 * The failure reason is read from lastFailure, and getAuthHeader must return null when no token
 * was obtained.
 */
package auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.dravelio.glasses.ai.auth.AuthState;

import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

import license.server.ActivationServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The AI service's sign-in: a token fetch and the reasons it fails. */
@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {
    private final AuthManager manager = new AuthManager();

    @Test
    public void withoutTheSealingKeyNoTokenIsAskedFor() throws Exception {
        // The key argument is null in this store.
        manager.authStore.update(Collections.singletonMap("device_id", "G1"), "http://127.0.0.1:9/", null);
        AuthRequest request = manager.getCredentials();

        // The main thread never waits for a token.
        assertFalse(manager.acquireToken(request, null, false));
        // On the test's main thread the call returns false and the state stays IDLE.
        assertEquals(AuthState.IDLE, manager.getState());

        // On a worker thread the attempt runs and fails with CRYPTO_CONFIG, which moves the state
        // to FAILED.
        assertFalse(onWorker(() -> manager.acquireToken(request, null, false)));
        assertEquals("CRYPTO_CONFIG", manager.lastFailure);
        assertEquals(AuthState.FAILED, manager.getState());
        assertNull(manager.getAuthHeader(request));
    }

    @Test
    public void aRefusedTokenRequestLeavesNoToken() throws Exception {
        ActivationServer refusing = new ActivationServer(0).begin();
        try {
            // With a key set the request reaches the server, and its refusal is recorded as
            // AUTH_RESPONSE.
            manager.authStore.update(Collections.singletonMap("device_id", "G1"), refusing.baseUrl(),
                    "0123456789abcdef0123456789abcdef");
            AuthRequest request = manager.getCredentials();

            assertFalse(onWorker(() -> manager.acquireToken(request, null, false)));
            assertEquals("AUTH_RESPONSE", manager.lastFailure);
            assertNull(manager.getAuthHeader(request));
        } finally {
            refusing.stop();
        }
    }

    /**
     * Runs work on a one-thread executor and returns its result; an exception thrown inside
     * surfaces from get as an ExecutionException, and the executor is shut down either way.
     */
    private static boolean onWorker(java.util.concurrent.Callable<Boolean> work) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(work).get();
        } finally {
            worker.shutdown();
        }
    }
}
