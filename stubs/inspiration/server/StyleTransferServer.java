// Stand-in for the app's style-transfer server (the maker's server is not to be had): a small HTTP
// server on this machine for the inspiration images. It takes a task (POST <base>api/v3/style-
// transfer/task, the chosen photos as "images" parts), answers the task's query (GET <base>api/v3/
// style-transfer/task/<task id>) and serves the task's result image (GET <base>api/v3/style-
// transfer/result/<task id>.jpg). No style transfer runs here: the result is a plain stand-in
// computed from the uploads, the photos side by side at one height with their colours inverted.
// Point the app's server address (AiConfig.baseUrlOverride) at baseUrl().
package inspiration.server;

import com.google.gson.Gson;

import fi.iki.elonen.NanoHTTPD;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public final class StyleTransferServer extends NanoHTTPD {
    private static final String TASKS = "/api/v3/style-transfer/task";
    private static final String RESULTS = "/api/v3/style-transfer/result/";
    /** The result's height in pixels. */
    private static final int HEIGHT = 480;

    private final Gson gson = new Gson();
    private final Map<String, Map<String, Object>> tasks = new HashMap<>();
    private final Map<String, byte[]> results = new HashMap<>();

    public StyleTransferServer() {
        super("127.0.0.1", 0);
    }

    /** The base URL the app's requests append "api/..." to, ending in a slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    public StyleTransferServer begin() throws IOException {
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return this;
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        String path = session.getUri();
        try {
            if (Method.POST.equals(session.getMethod()) && path.equals(TASKS)) {
                return submit(session);
            }
            if (Method.GET.equals(session.getMethod()) && path.startsWith(TASKS + "/")) {
                Map<String, Object> task = tasks.get(path.substring(TASKS.length() + 1));
                return task == null ? json(Response.Status.NOT_FOUND, "error", null, "no such task") : json(Response.Status.OK, "success", task, null);
            }
            if (Method.GET.equals(session.getMethod()) && path.startsWith(RESULTS) && path.endsWith(".jpg")) {
                byte[] image = results.get(path.substring(RESULTS.length(), path.length() - 4));
                if (image != null) {
                    return newFixedLengthResponse(Response.Status.OK, "image/jpeg", new ByteArrayInputStream(image), image.length);
                }
            }
        } catch (IOException | ResponseException | RuntimeException e) {
            return json(Response.Status.BAD_REQUEST, "error", null, String.valueOf(e.getMessage()));
        }
        return json(Response.Status.NOT_FOUND, "error", null, "unknown path " + path);
    }

    /** The "images" parts become the task's result, done at once; the answer names the task. */
    private Response submit(IHTTPSession session) throws IOException, ResponseException {
        Map<String, String> files = new TreeMap<>();
        session.parseBody(files);
        List<BufferedImage> images = new ArrayList<>();
        for (Map.Entry<String, String> part : files.entrySet()) {
            BufferedImage image = part.getKey().startsWith("images") ? ImageIO.read(new File(part.getValue())) : null;
            if (image != null) {
                images.add(image);
            }
        }
        if (images.isEmpty()) {
            return json(Response.Status.BAD_REQUEST, "error", null, "no images");
        }
        String taskId = "style-" + (tasks.size() + 1);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(invertedRow(images), "jpg", jpeg);
        results.put(taskId, jpeg.toByteArray());
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
        Map<String, Object> task = new LinkedHashMap<>();
        task.put("task_id", taskId);
        task.put("status", "completed");
        task.put("status_code", 0);
        task.put("title", "Stand-in style");
        task.put("content", images.size() + " photos, colours inverted");
        task.put("result_image_url", "http://" + session.getHeaders().get("host") + RESULTS + taskId + ".jpg");
        task.put("created_at", now);
        task.put("updated_at", now);
        task.put("completed_at", now);
        tasks.put(taskId, task);
        Map<String, Object> created = new LinkedHashMap<>();
        created.put("task_id", taskId);
        created.put("status", "pending");
        created.put("created_at", now);
        return json(Response.Status.OK, "success", created, null);
    }

    /** The images scaled to HEIGHT, side by side, each pixel's colour inverted. */
    private static BufferedImage invertedRow(List<BufferedImage> images) {
        int width = 0;
        for (BufferedImage image : images) {
            width += Math.max(1, image.getWidth() * HEIGHT / image.getHeight());
        }
        BufferedImage row = new BufferedImage(width, HEIGHT, BufferedImage.TYPE_INT_RGB);
        int left = 0;
        for (BufferedImage image : images) {
            int w = Math.max(1, image.getWidth() * HEIGHT / image.getHeight());
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < HEIGHT; y++) {
                    int rgb = image.getRGB(x * image.getWidth() / w, y * image.getHeight() / HEIGHT);
                    row.setRGB(left + x, y, ~rgb & 0xFFFFFF);
                }
            }
            left += w;
        }
        return row;
    }

    private Response json(Response.Status status, String outcome, Object data, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", outcome);
        reply.put("message", message);
        reply.put("data", data);
        return newFixedLengthResponse(status, "application/json", gson.toJson(reply));
    }
}
