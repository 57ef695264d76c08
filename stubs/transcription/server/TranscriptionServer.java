// Stand-in for the app's transcription server (the maker's server is not to be had): a small HTTP
// server on this machine for the recordings' transcription and summary calls. It keeps the tasks
// it is sent (POST <base>api/v3/asr-transcription, the audio and its languages), answers a task's
// query (GET <base>api/v3/asr-transcription/<task id>), takes a summary request for a task
// (POST <base>api/v3/asr-transcription/summarize), keeps a transcript sent as text
// (POST <base>api/v3/asr-transcription/text-only, summarized when it asks) and lists the summary
// scenes (GET <base>api/v3/asr-transcription/scenes): its own smart summary ("auto") first, as the
// app's scene dialog names its rows by place from it, then those its caller adds. A task's audio is recognised
// by Debian's packages (Speech: ffmpeg, then pocketsphinx with pocketsphinx-en-us), each utterance a
// segment with its times, its translated transcript apertium's (apertium-eng-spa); a language with no
// speech model or pair fails the task. The summary is a plain stand-in: it names its scene and quotes
// the transcript's text. Point the app's server address (AiRuntime.controller.config.baseUrlOverride,
// and the credentials' base URL) at baseUrl().
package transcription.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD;

import translation.server.Speech;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TranscriptionServer extends NanoHTTPD {
    private static final String PREFIX = "/api/v3/asr-transcription";

    private final Gson gson = new Gson();
    private final List<Map<String, Object>> scenes = new ArrayList<>();
    private final Map<String, Map<String, Object>> tasks = new HashMap<>();
    /** The recogniser and translator (Debian's packages). */
    public Speech speech = new Speech();
    /** The requests asked for ("METHOD path"), in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public TranscriptionServer() {
        super("127.0.0.1", 0);
        addScene("auto", "Smart summary", "A summary of what was said");
    }

    /** The base URL the app's requests append "api/..." to, ending in a slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    public TranscriptionServer begin() throws IOException {
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return this;
    }

    public synchronized TranscriptionServer addScene(String key, String name, String description) {
        Map<String, Object> scene = new LinkedHashMap<>();
        scene.put("id", scenes.size() + 1);
        scene.put("scene_key", key);
        scene.put("scene_name", name);
        scene.put("description", description);
        scenes.add(scene);
        return this;
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        String path = session.getUri();
        requests.add(session.getMethod() + " " + path);
        try {
            if (Method.POST.equals(session.getMethod()) && path.equals(PREFIX)) {
                return submit(session);
            }
            if (Method.POST.equals(session.getMethod()) && path.equals(PREFIX + "/summarize")) {
                return summarize(session);
            }
            if (Method.POST.equals(session.getMethod()) && path.equals(PREFIX + "/text-only")) {
                return textOnly(session);
            }
            if (Method.GET.equals(session.getMethod()) && path.equals(PREFIX + "/scenes")) {
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("success", true);
                reply.put("data", scenes);
                return json(Response.Status.OK, reply);
            }
            if (Method.GET.equals(session.getMethod()) && path.startsWith(PREFIX + "/")) {
                Map<String, Object> task = tasks.get(path.substring(PREFIX.length() + 1));
                return task == null ? error(Response.Status.NOT_FOUND, "no such task") : json(Response.Status.OK, reply(task));
            }
        } catch (IOException | ResponseException e) {
            return error(Response.Status.BAD_REQUEST, e.getMessage());
        }
        return error(Response.Status.NOT_FOUND, "unknown path " + path);
    }

    /** A multipart upload: the audio part, language and translation_language. */
    private Response submit(IHTTPSession session) throws IOException, ResponseException {
        Map<String, String> files = new HashMap<>();
        session.parseBody(files);
        Map<String, List<String>> params = session.getParameters();
        String upload = files.get("audio");
        if (upload == null) {
            return error(Response.Status.BAD_REQUEST, "no audio part");
        }
        String language = first(params, "language");
        String translationLanguage = first(params, "translation_language");
        String fileName = first(params, "audio");
        long size = new File(upload).length();
        String taskId = "task-" + (tasks.size() + 1);
        Map<String, Object> task = new LinkedHashMap<>();
        task.put("status_code", 0);
        task.put("task_id", taskId);
        task.put("file_name", fileName);
        task.put("file_size", size);
        task.put("status", "processing");
        task.put("translation_language", translationLanguage);
        File audio = File.createTempFile("transcription", fileName.replaceAll(".*(\\.[^.]*)$", "$1"));
        java.nio.file.Files.copy(new File(upload).toPath(), audio.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Thread worker = new Thread(() -> transcribe(task, audio, language, translationLanguage));
        worker.setDaemon(true);
        worker.start();
        tasks.put(taskId, task);
        Map<String, Object> data = new LinkedHashMap<>(task);
        data.remove("result");
        data.remove("translation_result");
        data.put("status", "processing");
        return json(Response.Status.OK, Collections.singletonMap("data", data));
    }

    /** Recognises the task's audio (and translates it when asked): its segments, or the task failed. */
    private void transcribe(Map<String, Object> task, File audio, String language, String translationLanguage) {
        List<Object> result = new ArrayList<>();
        List<Object> translation = new ArrayList<>();
        boolean translated = translationLanguage != null && !translationLanguage.isEmpty();
        String pair = translated ? speech.pair(language, translationLanguage) : "";
        try {
            if (!speech.recognises(language) || pair == null) {
                throw new IOException("no speech model or translation for " + language + " " + translationLanguage);
            }
            for (Object[] utterance : speech.recognise(audio, language)) {
                result.add(segment((String) utterance[0], (Long) utterance[1], (Long) utterance[2]));
                translation.add(segment(speech.translate(pair, (String) utterance[0]), (Long) utterance[1], (Long) utterance[2]));
            }
        } catch (IOException | RuntimeException e) {
            result = null;
        } finally {
            audio.delete();
        }
        synchronized (this) {
            task.put("status", result == null ? "failed" : "completed");
            task.put("status_code", result == null ? 1002 : 0);
            task.put("result", result == null ? new ArrayList<>() : result);
            if (translated && result != null) {
                task.put("translation_result", translation);
            }
        }
    }

    /** {"task_id":..,"scene":..}: the task's summary, done at once. */
    private Response summarize(IHTTPSession session) throws IOException, ResponseException {
        Map<String, String> body = new HashMap<>();
        session.parseBody(body);
        JsonObject request = gson.fromJson(body.get("postData"), JsonObject.class);
        String taskId = request == null || !request.has("task_id") ? null : request.get("task_id").getAsString();
        Map<String, Object> task = tasks.get(taskId);
        if (task == null) {
            return error(Response.Status.NOT_FOUND, "no such task");
        }
        String scene = request.has("scene") && !request.get("scene").isJsonNull() ? request.get("scene").getAsString() : "";
        Map<String, Object> summary = summarize(task, scene);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("summary_id", summary.get("summary_id"));
        data.put("task_id", taskId);
        data.put("status", "processing");
        data.put("scene", scene);
        return json(Response.Status.OK, Collections.singletonMap("data", data));
    }

    /** The task's summary in the scene: its name and the transcript's text, done at once. */
    private static Map<String, Object> summarize(Map<String, Object> task, String scene) {
        StringBuilder text = new StringBuilder();
        for (Object segment : (List<?>) task.get("result")) {
            text.append(text.length() == 0 ? "" : " ").append(((Map<?, ?>) segment).get("text_seg"));
        }
        Map<String, Object> summary = new LinkedHashMap<>();
        summary.put("summary_id", "summary-" + task.get("task_id"));
        summary.put("scene", scene);
        summary.put("status", "completed");
        summary.put("summary", "Stand-in " + scene + " summary: " + text);
        task.put("summary_info", summary);
        return summary;
    }

    /** A transcript sent as text ({"language","scene","result":[segments],"auto_summarize"}): kept as a completed task. */
    private Response textOnly(IHTTPSession session) throws IOException, ResponseException {
        Map<String, String> body = new HashMap<>();
        session.parseBody(body);
        Map<?, ?> request = gson.fromJson(body.get("postData"), Map.class);
        if (request == null || !(request.get("result") instanceof List)) {
            return error(Response.Status.BAD_REQUEST, "no result");
        }
        String taskId = "task-" + (tasks.size() + 1);
        Map<String, Object> task = new LinkedHashMap<>();
        task.put("status_code", 0);
        task.put("task_id", taskId);
        task.put("status", "completed");
        task.put("result", request.get("result"));
        tasks.put(taskId, task);
        if (Boolean.TRUE.equals(request.get("auto_summarize"))) {
            summarize(task, request.get("scene") == null ? "" : String.valueOf(request.get("scene")));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("task_id", taskId);
        data.put("status", "processing");
        return json(Response.Status.OK, Collections.singletonMap("data", data));
    }

    private static Map<String, Object> segment(String text, long start, long end) {
        Map<String, Object> segment = new LinkedHashMap<>();
        segment.put("text_seg", text);
        segment.put("speaker_id", 0);
        segment.put("start", start);
        segment.put("end", end);
        return segment;
    }

    private static Map<String, Object> reply(Map<String, Object> task) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", "success");
        reply.put("data", task);
        return reply;
    }

    private static String first(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    private Response error(Response.Status status, String message) {
        return json(status, Collections.singletonMap("message", message));
    }

    private Response json(Response.Status status, Object body) {
        return newFixedLengthResponse(status, "application/json", gson.toJson(body));
    }
}
