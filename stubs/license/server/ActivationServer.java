// Stand-in for the app's licence/activation server (the maker's server is not to be had): a small
// HTTP server on this machine that answers every request, the activation-code request
// (POST <base>api/v3/activation-code/api/tool-other/get-activation-code) included, with a refusal.
// It never hands out an activation code. Point the app's server address at baseUrl() to use it.
package license.server;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;

public final class ActivationServer extends NanoHTTPD {
    public static final String REFUSAL = "{\"message\":\"activation refused\"}";

    public ActivationServer(int port) {
        super("127.0.0.1", port);
    }

    /** The base URL the app's requests append "api/..." to, ending in a slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    public ActivationServer begin() throws IOException {
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return this;
    }

    @Override
    public Response serve(IHTTPSession session) {
        // The request is read whole (its body too), so the next on the same connection starts clean.
        try {
            session.parseBody(new java.util.HashMap<>());
        } catch (IOException | ResponseException e) {
            // A body that can't be read is refused all the same.
        }
        return newFixedLengthResponse(Response.Status.FORBIDDEN, "application/json", REFUSAL);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        ActivationServer server = new ActivationServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).begin();
        System.out.println("activation server (always refuses) at " + server.baseUrl());
        Thread.currentThread().join();
    }
}
