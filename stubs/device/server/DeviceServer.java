// Stand-in for the app's device server (the maker's server is not to be had): a small HTTP server
// on this machine for the glasses' part of the app's API. It keeps what its operator gives it:
// the advertising names of glasses (GET api/v1/device-config/broadcasts, the scan guide's
// whitelist) and firmware releases, one file each with its firmware kind (1 JieLi core, 2 Allwinner
// vision, 3 audio), version and upgrade prompt type. POST api/v1/firmware/check-upgrade compares the
// request's versions (fw1_ver, fw2_ver, fw3_ver) with the releases: the first kind whose release is
// newer answers has_upgrade with that file's URL, MD5 and size; else has_upgrade is false. The
// files are served under firmware/. GET api/v1/device-config answers the model the request names
// (version_name) with the features its operator turned on. Point the app's server address at baseUrl() to use it.
package device.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DeviceServer extends NanoHTTPD {
    private final List<String> broadcastNames = new ArrayList<>();
    private final List<String> features = new ArrayList<>();
    private final Map<Integer, Release> releases = new LinkedHashMap<>();
    private String videoType;

    private static final class Release {
        String version;
        File file;
        int otaType;
    }

    public DeviceServer(int port) {
        super("127.0.0.1", port);
    }

    /** The base URL the app's requests append "api/..." to, ending in a slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    public DeviceServer begin() throws IOException {
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return this;
    }

    public synchronized DeviceServer addBroadcastName(String name) {
        broadcastNames.add(name);
        return this;
    }

    /** Turns a feature on for the glasses (navigation, live_streaming, real_time_preview, ...). */
    public synchronized DeviceServer addFeature(String feature) {
        features.add(feature);
        return this;
    }

    /** The glasses' video type the config answers (video_type: bk_video, six_axis, ...), none until set. */
    public synchronized DeviceServer setVideoType(String type) {
        videoType = type;
        return this;
    }

    /** Publishes a firmware file of one kind (1 core, 2 vision, 3 audio) as the newest release. */
    public synchronized DeviceServer release(int firmwareKind, String version, File file, int otaType) {
        Release release = new Release();
        release.version = version;
        release.file = file;
        release.otaType = otaType;
        releases.put(firmwareKind, release);
        return this;
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        String uri = session.getUri();
        try {
            if (uri.endsWith("api/v1/device-config/broadcasts")) {
                JsonObject reply = new JsonObject();
                reply.addProperty("success", true);
                reply.add("data", new Gson().toJsonTree(broadcastNames));
                return json(Response.Status.OK, reply);
            }
            if (uri.endsWith("api/v1/device-config")) {
                JsonObject data = new JsonObject();
                data.addProperty("soft_version_name", session.getParms().get("version_name"));
                data.add("supported_features", new Gson().toJsonTree(features));
                data.addProperty("video_type", videoType);
                JsonObject reply = new JsonObject();
                reply.addProperty("success", true);
                reply.add("data", data);
                return json(Response.Status.OK, reply);
            }
            if (uri.endsWith("api/v1/firmware/check-upgrade") && session.getMethod() == Method.POST) {
                Map<String, String> body = new HashMap<>();
                session.parseBody(body);
                String text = body.get("postData");
                return json(Response.Status.OK, checkUpgrade(new Gson().fromJson(text == null ? "{}" : text, JsonObject.class)));
            }
            if (uri.startsWith("/firmware/")) {
                for (Release release : releases.values()) {
                    if (uri.equals("/firmware/" + release.file.getName())) {
                        return newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
                                new FileInputStream(release.file), release.file.length());
                    }
                }
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "application/json", "{\"status\":\"not_found\"}");
        } catch (IOException | ResponseException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "application/json", "{\"status\":\"bad_request\"}");
        }
    }

    private JsonObject checkUpgrade(JsonObject request) throws IOException {
        JsonObject reply = new JsonObject();
        if (!request.has("mac") || !request.has("fw1_ver")) {
            reply.addProperty("status", "error");
            return reply;
        }
        JsonObject data = new JsonObject();
        data.addProperty("has_upgrade", false);
        for (Map.Entry<Integer, Release> entry : releases.entrySet()) {
            String field = "fw" + entry.getKey() + "_ver";
            String current = request.has(field) ? request.get(field).getAsString() : null;
            Release release = entry.getValue();
            if (current != null && compareVersions(release.version, current) > 0) {
                data.addProperty("has_upgrade", true);
                data.addProperty("firmware_num", entry.getKey());
                data.addProperty("firmware_ver", release.version);
                data.addProperty("firmware_file", baseUrl() + "firmware/" + release.file.getName());
                data.addProperty("firmware_md5", md5(release.file));
                data.addProperty("firmware_size", release.file.length());
                data.addProperty("type", release.otaType);
                break;
            }
        }
        reply.addProperty("status", "ok");
        reply.add("data", data);
        return reply;
    }

    /** Compares the numbers in two versions part by part ("1.0.10" is newer than "V1.0.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
        String[] y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    private static String md5(File file) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static Response json(Response.Status status, JsonObject body) {
        return newFixedLengthResponse(status, "application/json", body.toString());
    }
}
