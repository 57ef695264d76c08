// Stand-in for the app's transcription server (the maker's server is not to be had): a small HTTP
// server on this machine for the recordings' transcription and summary calls. It keeps the tasks
// it is sent (POST <base>api/v3/asr-transcription, the audio and its languages), answers a task's
// query (GET <base>api/v3/asr-transcription/<task id>), takes a summary request for a task
// (POST <base>api/v3/asr-transcription/summarize), keeps a transcript sent as text
// (POST <base>api/v3/asr-transcription/text-only, summarized when it asks) and lists the summary
// scenes its caller adds (GET <base>api/v3/asr-transcription/scenes). No speech recognition,
// translation or summary runs here: these are plain stand-ins that answer from the request (one
// segment naming the uploaded file, its size and language; a summary naming its scene and quoting
// the transcript's text). Point the
// app's server address (AiRuntime.controller.config.baseUrlOverride, and the credentials' base
// URL) at baseUrl().
package transcription.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD;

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
    /** The requests asked for ("METHOD path"), in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public TranscriptionServer() {
        super("127.0.0.1", 0);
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
        task.put("status", "completed");
        String text = "Stand-in transcript of " + fileName + " (" + size + " bytes, " + language + "): what the transcription stand-in heard";
        task.put("result", Collections.singletonList(segment(text)));
        task.put("translation_language", translationLanguage);
        if (translationLanguage != null && !translationLanguage.isEmpty()) {
            task.put("translation_result", Collections.singletonList(
                    segment("Stand-in translation (" + translationLanguage + ") of " + fileName)));
        }
        tasks.put(taskId, task);
        Map<String, Object> data = new LinkedHashMap<>(task);
        data.remove("result");
        data.remove("translation_result");
        data.put("status", "processing");
        return json(Response.Status.OK, Collections.singletonMap("data", data));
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

    private static Map<String, Object> segment(String text) {
        Map<String, Object> segment = new LinkedHashMap<>();
        segment.put("text_seg", text);
        segment.put("speaker_id", 0);
        segment.put("start", 0);
        segment.put("end", 1000);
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
