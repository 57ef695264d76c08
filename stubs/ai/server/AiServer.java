// Stand-in for the app's AI server (the maker's server is not to be had): a small HTTP server on
// this machine for the AI settings and speech calls. The voice and role lists are the ones its
// caller adds, filtered by the request's language (and the voices by gender, 2 meaning any), as
// the real lists are; speech synthesis (api/v3/tts) is Debian's espeak-ng (Speech): a WAV of the
// text in the request's language, in the voice's gender, a language it has no voice for refused. No
// AI runs here. Point the app's server address (AiRuntime.controller.config.baseUrlOverride, and the
// credentials' base URL) at baseUrl().
// Sign-in (api/v3/oauth/token) is a plain stand-in: a request sealed (AES-GCM, iv:data:tag in
// Base64) with this server's key() gets a fresh Bearer token, any other is refused. The talk
// socket (api/v3/talk, with such a token) answers its config with init; once the audio (16 kHz
// 16-bit mono PCM) pauses (no frame for PAUSE_MS) pocketsphinx (pocketsphinx-en-us) recognises the
// question, which is answered from its words, as text, or as the command its operator queued
// (command()) with the words as content; a language with no speech model, or nothing recognised,
// gets an error. A photo sent to api/v1/upload is kept under files/; api/v1/vision streams an answer
// naming the photo's size and the request's language.
package ai.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

import translation.server.Speech;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AiServer extends NanoWSD {
    static final long PAUSE_MS = 600;

    /** The recogniser and speech synthesiser (Debian's packages). */
    public Speech speech = new Speech();

    private final String key = java.util.UUID.randomUUID().toString().replace("-", "");
    private final java.util.Set<String> tokens = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private final java.util.Queue<String[]> commands = new java.util.concurrent.ConcurrentLinkedQueue<>();
    private final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();
    /** The questions' sentence ids, numbered across the talk sessions (one a turn), as the app keys its history by them. */
    private final java.util.concurrent.atomic.AtomicInteger sentences = new java.util.concurrent.atomic.AtomicInteger();
    private final java.util.concurrent.ScheduledExecutorService timer =
            java.util.concurrent.Executors.newSingleThreadScheduledExecutor(work -> {
                Thread thread = new Thread(work, "ai-talk");
                thread.setDaemon(true);
                return thread;
            });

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

    /** The key sign-in requests are sealed with (32 characters), handed to the app with baseUrl(). */
    public String key() {
        return key;
    }

    /** The next question is answered as this command (e.g. IMAGE, MEMORY_TEXT), with a reminder time when given. */
    public AiServer command(String command, String remindTime) {
        commands.add(new String[] {command, remindTime});
        return this;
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
    protected boolean isWebsocketRequested(IHTTPSession session) {
        return "/api/v3/talk".equals(session.getUri()) && super.isWebsocketRequested(session);
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession handshake) {
        return new Talk(handshake);
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (isWebsocketRequested(session) && !tokens.contains(String.valueOf(session.getHeaders().get("authorization")))) {
            return json(Response.Status.UNAUTHORIZED, "{\"message\":\"no token\"}");
        }
        return super.serve(session);
    }

    @Override
    protected synchronized Response serveHttp(IHTTPSession session) {
        String path = session.getUri();
        requests.add(path);
        Map<String, String> query = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : session.getParameters().entrySet()) {
            query.put(entry.getKey(), entry.getValue().isEmpty() ? "" : entry.getValue().get(0));
        }
        try {
            // The body is read whatever the path, so a kept-alive connection's next request starts clean.
            if (path.equals("/api/v1/upload")) {
                return upload(session);
            }
            if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                byte[] bytes = files.get(path.substring(7));
                return newFixedLengthResponse(Response.Status.OK, "image/jpeg", new ByteArrayInputStream(bytes), bytes.length);
            }
            JsonObject body = session.getMethod() == Method.POST ? body(session) : null;
            switch (path) {
                case "/api/v3/oauth/token":
                    return token(body);
                case "/api/v1/vision":
                    return vision(body);
                case "/api/v3/tts/voices":
                    return voiceList(query.get("lang"), query.get("gender"));
                case "/api/v3/talk/cosplay-list":
                    return roleList(query.get("language"));
                case "/api/v3/tts":
                    return speak(body);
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

    private Response speak(JsonObject request) {
        String input = request.has("input") ? request.get("input").getAsString() : "";
        if (input.isEmpty()) {
            return json(Response.Status.BAD_REQUEST, "{\"message\":\"input is empty\"}");
        }
        String voice = request.has("voice") ? request.get("voice").getAsString() : "";
        int gender = 1;
        synchronized (this) {
            for (Map<String, Object> listed : voices) {
                gender = listed.get("code").equals(voice) ? (Integer) listed.get("gender") : gender;
            }
        }
        byte[] bytes = speech.speak(request.has("language") ? request.get("language").getAsString() : "en-US", gender, input);
        if (bytes == null) {
            return json(Response.Status.BAD_REQUEST, "{\"message\":\"no voice for the language\"}");
        }
        return newFixedLengthResponse(Response.Status.OK, "audio/wav", new ByteArrayInputStream(bytes), bytes.length);
    }

    private Response token(JsonObject request) {
        try {
            String[] parts = request.get("query_data").getAsString().split(":");
            java.util.Base64.Decoder base64 = java.util.Base64.getDecoder();
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key.getBytes(), "AES"),
                    new javax.crypto.spec.GCMParameterSpec(128, base64.decode(parts[0])));
            cipher.update(base64.decode(parts[1]));
            JsonObject params = new Gson().fromJson(new String(cipher.doFinal(base64.decode(parts[2]))), JsonObject.class);
            if (!params.has("timestamp")) {
                throw new java.security.GeneralSecurityException("no timestamp");
            }
        } catch (java.security.GeneralSecurityException | RuntimeException e) {
            return json(Response.Status.UNAUTHORIZED, "{\"status\":\"failed\",\"message\":\"request not sealed with this server's key\"}");
        }
        String token = java.util.UUID.randomUUID().toString();
        tokens.add("Bearer " + token);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", "success");
        reply.put("bearer_token", token);
        reply.put("token_type", "Bearer");
        reply.put("expires_in", 3600);
        return json(Response.Status.OK, new Gson().toJson(reply));
    }

    private Response upload(IHTTPSession session) throws IOException {
        Map<String, String> parts = new HashMap<>();
        try {
            session.parseBody(parts);
        } catch (ResponseException e) {
            throw new IOException(e);
        }
        String name = java.util.UUID.randomUUID() + ".jpg";
        files.put(name, java.nio.file.Files.readAllBytes(new java.io.File(parts.get("file")).toPath()));
        return json(Response.Status.OK, new Gson().toJson(java.util.Collections.singletonMap("url", baseUrl() + "files/" + name)));
    }

    private Response vision(JsonObject request) {
        String url = request.get("image_url").getAsString();
        byte[] photo = files.get(url.substring(url.lastIndexOf('/') + 1));
        String text = photo == null ? "No photo came with the question."
                : "A photo of " + photo.length + " bytes, asked in " + (request.has("language") ? request.get("language").getAsString() : "no language") + ".";
        Map<String, Object> delta = java.util.Collections.singletonMap("delta", java.util.Collections.singletonMap("content", text));
        String stream = "data: " + new Gson().toJson(java.util.Collections.singletonMap("choices", java.util.Collections.singletonList(delta)))
                + "\n\ndata: [DONE]\n\n";
        return newFixedLengthResponse(Response.Status.OK, "text/event-stream", stream);
    }

    /** One talk session: its config, then audio answered at each pause. */
    final class Talk extends WebSocket {
        String language = "";
        final java.io.ByteArrayOutputStream heard = new java.io.ByteArrayOutputStream();
        java.util.concurrent.ScheduledFuture<?> pause;

        Talk(IHTTPSession handshake) {
            super(handshake);
        }

        @Override
        protected void onOpen() {
        }

        @Override
        protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
        }

        @Override
        protected synchronized void onMessage(WebSocketFrame frame) {
            if (frame.getOpCode() == WebSocketFrame.OpCode.Text) {
                JsonObject config = new Gson().fromJson(frame.getTextPayload(), JsonObject.class);
                language = config.has("language") ? config.get("language").getAsString() : "";
                send(speech.recognises(language) ? "{\"mode\":\"init\",\"session_id\":\"" + java.util.UUID.randomUUID() + "\"}"
                        : "{\"mode\":\"error\",\"error_message\":\"no speech recognition for " + language + "\"}");
                return;
            }
            heard.writeBytes(frame.getBinaryPayload());
            if (pause != null) {
                pause.cancel(false);
            }
            pause = timer.schedule(this::answer, PAUSE_MS, java.util.concurrent.TimeUnit.MILLISECONDS);
        }

        synchronized void answer() {
            StringBuilder words = new StringBuilder();
            try {
                for (Object[] utterance : speech.recognise(heard.toByteArray(), language)) {
                    words.append(words.length() == 0 ? "" : " ").append(utterance[0]);
                }
            } catch (IOException e) {
                // Nothing recognised: answered as an error below.
            }
            heard.reset();
            if (words.length() == 0) {
                send("{\"mode\":\"error\",\"error_message\":\"no speech recognised\"}");
                return;
            }
            String text = words.toString();
            int sentence = sentences.incrementAndGet();
            Map<String, Object> query = new LinkedHashMap<>();
            query.put("sentence_id", sentence);
            query.put("text", text);
            query.put("end", true);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("sentence_id", sentence);
            answer.put("query_text", text);
            answer.put("end", true);
            String[] command = commands.poll();
            if (command == null) {
                answer.put("type", "answer");
                answer.put("answer_text", "You asked: " + text);
            } else {
                Map<String, Object> content = new LinkedHashMap<>();
                content.put("command", command[0]);
                content.put("content", text);
                content.put("has_reminder", command[1] != null);
                content.put("remind_time", command[1]);
                answer.put("type", "command");
                answer.put("command", command[0]);
                answer.put("command_content", content);
            }
            send(new Gson().toJson(java.util.Collections.singletonMap("query", query)));
            send(new Gson().toJson(java.util.Collections.singletonMap("answer", answer)));
        }

        @Override
        public void send(String text) {
            try {
                super.send(text);
            } catch (IOException e) {
                // The app closed the socket; the answer is dropped.
            }
        }

        @Override
        protected void onPong(WebSocketFrame pong) {
        }

        @Override
        protected void onException(IOException exception) {
        }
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
