// Stand-in for the app's live-stream server (the maker's server is not to be had): a small HTTP
// server on this machine. GET api/v3/live/start/{language} opens a live session: a new token, the
// viewer page path (live/view/{token}), and the relay settings the glasses stream through, each
// made for this session (this server's address for the MQTT web socket and the TURN relay, a
// user name and a random password); GET api/v3/live/end/{token} closes the session it names
// (an unknown or closed token answers an error). It relays no stream. Point the app's server
// address at baseUrl() to use it.
package live.server;

import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class LiveServer extends NanoHTTPD {
    /** The open sessions by token, with the language each was started in. */
    public final Map<String, String> sessions = new LinkedHashMap<>();

    public LiveServer(int port) {
        super("127.0.0.1", port);
    }

    /** The base URL the app's requests append "api/..." to, ending in a slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    public LiveServer begin() throws IOException {
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return this;
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        String uri = session.getUri();
        JsonObject reply = new JsonObject();
        if (uri.startsWith("/api/v3/live/start/")) {
            String token = UUID.randomUUID().toString().replace("-", "");
            sessions.put(token, uri.substring("/api/v3/live/start/".length()));
            JsonObject mqtt = new JsonObject();
            mqtt.addProperty("ws", "ws://127.0.0.1:" + getListeningPort() + "/mqtt");
            mqtt.addProperty("username", "glasses-" + token.substring(0, 8));
            mqtt.addProperty("password", UUID.randomUUID().toString());
            JsonObject turn = new JsonObject();
            turn.addProperty("urls", "turn:127.0.0.1:" + getListeningPort());
            turn.addProperty("username", "relay-" + token.substring(0, 8));
            turn.addProperty("credential", UUID.randomUUID().toString());
            JsonObject data = new JsonObject();
            data.addProperty("token", token);
            data.addProperty("viewer_path", "live/view/" + token);
            data.add("mqtt_config", mqtt);
            data.add("turn_config", turn);
            reply.addProperty("status", "success");
            reply.add("data", data);
        } else if (uri.startsWith("/api/v3/live/end/")) {
            String token = uri.substring("/api/v3/live/end/".length());
            boolean open = sessions.remove(token) != null;
            reply.addProperty("status", open ? "success" : "error");
            reply.addProperty("message", open ? "live ended" : "no such live session");
        } else {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "application/json", "{\"status\":\"not_found\"}");
        }
        return newFixedLengthResponse(Response.Status.OK, "application/json", reply.toString());
    }
}
