// Stand-in for the app's AI server (the maker's server is not to be had): a small HTTP server on
// this machine for the AI settings and speech calls. The voice and role lists are the ones its
// caller adds, filtered by the request's language (and the voices by gender, 2 meaning any), as
// the real lists are; speech synthesis is a plain stand-in: TTS answers with a WAV of silence as
// long as the requested text (100 ms a character). No AI runs here. Point the app's server
// address (AiRuntime.controller.config.baseUrlOverride, and the credentials' base URL) at baseUrl().
package ai.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AiServer extends NanoHTTPD {
    private static final int SAMPLE_RATE = 16000;

    private final List<Map<String, Object>> voices = new ArrayList<>();
    private final List<Map<String, Object>> roles = new ArrayList<>();
    /** The paths asked for, in order. */
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

    public AiServer() {
        super("127.0.0.1", 0);
    }

    /** The base URL the app's requests append "api/..." to, ending in a slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    public AiServer begin() throws IOException {
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return this;
    }

    public synchronized AiServer addVoice(String lang, int gender, String code, String name, String description) {
        Map<String, Object> voice = new LinkedHashMap<>();
        voice.put("lang", lang);
        voice.put("gender", gender);
        voice.put("code", code);
        voice.put("name", name);
        voice.put("description", description);
        voices.add(voice);
        return this;
    }

    public synchronized AiServer addRole(String language, String code, int gender, String name, String desc) {
        Map<String, Object> role = new LinkedHashMap<>();
        role.put("language", language);
        role.put("code", code);
        role.put("gender", gender);
        role.put("name", name);
        role.put("desc", desc);
        roles.add(role);
        return this;
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        String path = session.getUri();
        requests.add(path);
        Map<String, String> query = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : session.getParameters().entrySet()) {
            query.put(entry.getKey(), entry.getValue().isEmpty() ? "" : entry.getValue().get(0));
        }
        try {
            // The body is read whatever the path, so a kept-alive connection's next request starts clean.
            JsonObject body = session.getMethod() == Method.POST ? body(session) : null;
            switch (path) {
                case "/api/v3/tts/voices":
                    return voiceList(query.get("lang"), query.get("gender"));
                case "/api/v3/talk/cosplay-list":
                    return roleList(query.get("language"));
                case "/api/v3/tts":
                    return speech(body);
                default:
                    return json(Response.Status.NOT_FOUND, "{\"message\":\"no such path\"}");
            }
        } catch (IOException | RuntimeException e) {
            return json(Response.Status.BAD_REQUEST, "{\"message\":\"bad request\"}");
        }
    }

    private Response voiceList(String lang, String gender) {
        List<Map<String, Object>> found = new ArrayList<>();
        int wanted = gender == null ? 2 : Integer.parseInt(gender);
        for (Map<String, Object> voice : voices) {
            if (voice.get("lang").equals(lang) && (wanted == 2 || voice.get("gender").equals(wanted))) {
                found.add(voice);
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("total", found.size());
        reply.put("voices", found);
        return json(Response.Status.OK, new Gson().toJson(reply));
    }

    private Response roleList(String language) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> role : roles) {
            if (role.get("language").equals(language)) {
                found.add(role);
            }
        }
        return json(Response.Status.OK, new Gson().toJson(java.util.Collections.singletonMap("data", found)));
    }

    private Response speech(JsonObject request) {
        String input = request.has("input") ? request.get("input").getAsString() : "";
        if (input.isEmpty()) {
            return json(Response.Status.BAD_REQUEST, "{\"message\":\"input is empty\"}");
        }
        int samples = input.length() * SAMPLE_RATE / 10;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        byte[] bytes = wav.array();
        return newFixedLengthResponse(Response.Status.OK, "audio/wav", new ByteArrayInputStream(bytes), bytes.length);
    }

    private static JsonObject body(IHTTPSession session) throws IOException {
        Map<String, String> files = new HashMap<>();
        try {
            session.parseBody(files);
        } catch (ResponseException e) {
            throw new IOException(e);
        }
        return new Gson().fromJson(files.get("postData"), JsonObject.class);
    }

    private static Response json(Response.Status status, String text) {
        return newFixedLengthResponse(status, "application/json", text);
    }
}
