// Stand-in for the app's speech recognition and translation server (the maker's server is not to
// be had): a small WebSocket server on this machine. It translates nothing and, but for the
// teleprompter's session below, recognises nothing: it answers each request from what the request
// holds. On the socket api/v3/asr-translation, the client's first text frame (its config:
// language, target_lang) opens a session (translation_start with both languages); each binary
// frame of audio after it is one sentence, whose transcription says how many bytes of audio came
// in which language and whose translation is that text marked with the target language; a config
// without authorization gets a translation_error, but for the teleprompter's speech follow
// (biz_code zalvalix), whose config the app sends with no authorization: as a stand-in of the
// server the app talks to, it takes that connection as the app makes it. That session's audio (16 kHz
// 16-bit mono PCM) goes on to pocketsphinx (Debian's pocketsphinx and pocketsphinx-en-us), which
// recognises the words of each utterance; each one comes back as a sentence. The text translation
// POST api/v3/asr-translation-only-translate answers with the query text marked with its target
// language. Point the app's server address (AiConfig.baseUrlOverride) at baseUrl() to use it.
package translation.server;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TranslationServer extends NanoWSD {
    public TranslationServer(int port) {
        super("127.0.0.1", port);
    }

    /** The base URL the app's requests append "api/..." to, ending in a slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    public TranslationServer begin() throws IOException {
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return this;
    }

    @Override
    protected boolean isWebsocketRequested(IHTTPSession session) {
        return "/api/v3/asr-translation".equals(session.getUri()) && super.isWebsocketRequested(session);
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession handshake) {
        return new Session(handshake);
    }

    @Override
    protected Response serveHttp(IHTTPSession session) {
        if (session.getMethod() != Method.POST || !"/api/v3/asr-translation-only-translate".equals(session.getUri())) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "application/json", "{\"message\":\"\"}");
        }
        try {
            Map<String, String> files = new HashMap<>();
            session.parseBody(files);
            JSONObject request = new JSONObject(files.get("postData"));
            JSONObject reply = new JSONObject().put("message",
                    mark(request.optString("target_lang"), request.optString("query_text")));
            return newFixedLengthResponse(Response.Status.OK, "application/json", reply.toString());
        } catch (IOException | ResponseException | JSONException | NullPointerException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "application/json", "{\"message\":\"\"}");
        }
    }

    static String mark(String language, String text) {
        return "[" + language + "] " + text;
    }

    /** One client's translation session. */
    static final class Session extends WebSocket {
        final String sessionId = UUID.randomUUID().toString();
        final long startedAt = System.currentTimeMillis();
        String language;
        String targetLanguage;
        int sentences;
        int chunks;
        /** The teleprompter session's recogniser: PCM in on its stdin, one utterance a line out. */
        Process recogniser;

        Session(IHTTPSession handshake) {
            super(handshake);
        }

        @Override
        protected void onOpen() {
        }

        @Override
        protected void onMessage(WebSocketFrame frame) {
            try {
                if (frame.getOpCode() == WebSocketFrame.OpCode.Text) {
                    JSONObject config = new JSONObject(frame.getTextPayload());
                    if (config.optString("authorization").isEmpty() && !"zalvalix".equals(config.optString("biz_code"))) {
                        send(message("translation_error").put("error_code", "UNAUTHORIZED")
                                .put("error_message", "no authorization in the config").toString());
                        return;
                    }
                    language = config.optString("language");
                    targetLanguage = config.optString("target_lang");
                    send(message("translation_start").put("source_lang", language)
                            .put("target_lang", targetLanguage).put("status", "started").toString());
                    if ("zalvalix".equals(config.optString("biz_code"))) {
                        recognise();
                    }
                } else if (frame.getOpCode() == WebSocketFrame.OpCode.Binary && recogniser != null) {
                    recogniser.getOutputStream().write(frame.getBinaryPayload());
                    recogniser.getOutputStream().flush();
                } else if (frame.getOpCode() == WebSocketFrame.OpCode.Binary && language != null) {
                    int sentence = sentences++;
                    String heard = frame.getBinaryPayload().length + " bytes of audio in " + language;
                    send(chunk(sentence, "transcription", language, heard).toString());
                    send(chunk(sentence, "translation", targetLanguage, mark(targetLanguage, heard)).toString());
                }
            } catch (IOException | JSONException e) {
                // The client went away; its close ends the session.
            }
        }

        /** Starts pocketsphinx on this session's audio; each utterance it recognises is sent as a sentence. */
        void recognise() throws IOException {
            recogniser = new ProcessBuilder("pocketsphinx_continuous", "-infile", "/dev/stdin")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            BufferedReader words = new BufferedReader(new InputStreamReader(recogniser.getInputStream()));
            Thread reader = new Thread(() -> {
                try {
                    for (String line; (line = words.readLine()) != null; ) {
                        if (!line.isBlank()) {
                            send(chunk(sentences++, "transcription", language, line.trim()).toString());
                        }
                    }
                } catch (IOException | JSONException e) {
                    // The client or the recogniser went away.
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        JSONObject message(String type) throws JSONException {
            return new JSONObject().put("type", type).put("session_id", sessionId).put("timestamp", System.currentTimeMillis());
        }

        JSONObject chunk(int sentence, String contentType, String chunkLanguage, String content) throws JSONException {
            return message("translation_chunk").put("content", content).put("content_type", contentType)
                    .put("language", chunkLanguage).put("sentence_end", true).put("sentence_id", sentence)
                    .put("index", chunks++);
        }

        @Override
        protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            if (recogniser != null) {
                recogniser.destroy();
            }
        }

        @Override
        protected void onPong(WebSocketFrame pong) {
        }

        @Override
        protected void onException(IOException exception) {
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        TranslationServer server = new TranslationServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).begin();
        System.out.println("translation server (stand-in) at " + server.baseUrl());
        Thread.currentThread().join();
    }
}
