// Stand-in for the app's speech recognition and translation server (the maker's server is not to
// be had): a small WebSocket server on this machine that hands the work on to Debian's packages
// (Speech: pocketsphinx with pocketsphinx-en-us, apertium with apertium-eng-spa). On the socket
// api/v3/asr-translation, the client's first text frame (its config: language, target_lang) opens a
// session (translation_start with both languages); its audio (16 kHz 16-bit mono PCM) goes on to
// pocketsphinx, and each utterance it recognises comes back as one sentence: its transcription, then
// its translation by apertium into the target language. A config without authorization gets a
// translation_error, but for the teleprompter's speech follow (biz_code zalvalix), whose config the
// app sends with no authorization: as a stand-in of the server the app talks to, it takes that
// connection as the app makes it (its sentences are the transcription alone). A session with no
// translation pair (all but English <-> Spanish) gets a translation_error naming it after its
// translation_start (the interpretation hears errors once started); one in a served pair whose
// language has no speech model (Spanish) opens, and gets that error at its first speech (audio above
// its config's energy_threshold), so the dialogue's other side can be started from it. The text
// translation POST api/v3/asr-translation-only-translate answers with apertium's translation of the
// query text, an unserved pair with an error. Point the app's server address
// (AiConfig.baseUrlOverride) at baseUrl() to use it.
package translation.server;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TranslationServer extends NanoWSD {
    /** The recogniser and translator (Debian's packages). */
    public Speech speech = new Speech();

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
            String pair = speech.pair(request.optString("language"), request.optString("target_lang"));
            if (pair == null) {
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, "application/json", new JSONObject().put("message",
                        "no translation from " + request.optString("language") + " to " + request.optString("target_lang")).toString());
            }
            JSONObject reply = new JSONObject().put("message", speech.translate(pair, request.optString("query_text")));
            return newFixedLengthResponse(Response.Status.OK, "application/json", reply.toString());
        } catch (IOException | ResponseException | JSONException | NullPointerException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "application/json", "{\"message\":\"\"}");
        }
    }

    /** One client's translation session. */
    final class Session extends WebSocket {
        final String sessionId = UUID.randomUUID().toString();
        final long startedAt = System.currentTimeMillis();
        String language;
        String targetLanguage;
        /** apertium's pair from the session's language to its target, null for none (the teleprompter's). */
        String pair;
        int sentences;
        int chunks;
        /** The session's recogniser, which takes its audio; none in a language with no speech model. */
        java.util.function.Consumer<byte[]> recogniser;
        /** The level (RMS of 16-bit PCM) above which audio is speech: the config's energy_threshold. */
        int threshold = 50;
        /** Whether speech in a language with no speech model has been answered with its error. */
        boolean unheard;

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
                    boolean prompter = "zalvalix".equals(config.optString("biz_code"));
                    pair = prompter ? null : speech.pair(language, targetLanguage);
                    send(message("translation_start").put("source_lang", language)
                            .put("target_lang", targetLanguage).put("status", "started").toString());
                    if (!prompter && pair == null) {
                        send(message("translation_error").put("error_code", "UNSUPPORTED_LANGUAGE")
                                .put("error_message", "No translation from " + language + " to " + targetLanguage).toString());
                        return;
                    }
                    threshold = config.optInt("energy_threshold", threshold);
                    if (prompter || speech.recognises(language)) {
                        recognise();
                    }
                } else if (frame.getOpCode() == WebSocketFrame.OpCode.Binary && recogniser != null) {
                    recogniser.accept(frame.getBinaryPayload());
                } else if (frame.getOpCode() == WebSocketFrame.OpCode.Binary && pair != null && !unheard && speaks(frame.getBinaryPayload())) {
                    unheard = true;
                    send(message("translation_error").put("error_code", "UNSUPPORTED_LANGUAGE")
                            .put("error_message", "No speech recognition for " + language).toString());
                }
            } catch (IOException | JSONException e) {
                // The client went away; its close ends the session.
            }
        }

        /** Starts recognising this session's audio; each utterance heard is sent as a sentence, with its translation. */
        void recognise() throws IOException {
            recogniser = speech.listen(language, heard -> {
                try {
                    int sentence = sentences++;
                    send(chunk(sentence, "transcription", language, heard).toString());
                    if (pair != null) {
                        send(chunk(sentence, "translation", targetLanguage, speech.translate(pair, heard)).toString());
                    }
                } catch (IOException | JSONException e) {
                    // The client or the translator went away.
                }
            });
        }

        /** Whether the PCM's level is above the threshold (silence, e.g. the phone's microphone after its speech, is not). */
        boolean speaks(byte[] pcm) {
            double sum = 0;
            for (int i = 0; i + 1 < pcm.length; i += 2) {
                int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
                sum += (double) sample * sample;
            }
            return pcm.length > 1 && Math.sqrt(sum / (pcm.length / 2)) > threshold;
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
                recogniser.accept(null);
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
