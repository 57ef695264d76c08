/*
 * Loads video templates from the app's assets. loadTemplates lists the template root, sorts the
 * subdirectory names and skips any directory without a template.json. It passes each remaining
 * name to parseTemplate and drops templates whose id is empty or, once lower-cased, in
 * EXCLUDED_TEMPLATES. parseTemplate reads the whole JSON file and hands each section to
 * parseScenes, parseAudio, parseTextOverlays and parseRenderConfig, and each of those fills in a
 * default for every missing key. ICON_BY_TYPE is filled once at class load and does not depend on
 * which templates parse.
 */
package video.template;

import com.dravelio.glasses.R;
import lut.SortComparator;

import android.content.Context;
import android.content.res.AssetManager;

import app.log.AppLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import media.model.EncodeConfig;
import media.model.Fit;
import media.model.Placement;
import media.model.Sticker;
import media.model.SubtitleStyle;
import media.model.TrackItem;
import media.model.Transition;
import media.model.VideoTemplate;

import text.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import text.Strings;

/**
 * 视频模板解析器
 *
 * <p>负责从 assets/video_builder_templates/{name}/template.json 解析模板数据
 */
public abstract class VideoTemplateParser {

    /**
     * Every asset path is built as TEMPLATES_ROOT/<dir>/..., so renaming this folder moves all
     * templates and their overlay and audio files.
     */
    private static final String TEMPLATES_ROOT = "video_builder_templates";

    /**
     * 排除的模板名称
     *
     * <p>这些模板目前不参与模板列表展示
     */
    public static final HashSet EXCLUDED_TEMPLATES = new HashSet(Arrays.asList("beat2", "travel", "color_ring"));

    /**
     * 模板名称到图标资源的映射
     */
    public static final HashMap<String, Integer> ICON_BY_TYPE = new HashMap();

    static {
        // The keys include the excluded names beat2 and travel, and color_ring on the last line,
        // so icon lookups still work for those names even though loadTemplates leaves them out.
        app.util.StringUtils.putPair(R.drawable.ic_theme_music, ICON_BY_TYPE, "music", R.drawable.ic_theme_video, "video");
        app.util.StringUtils.putPair(R.drawable.ic_theme_news, ICON_BY_TYPE, "news", R.drawable.ic_theme_train, "train");
        app.util.StringUtils.putPair(R.drawable.ic_theme_drawn, ICON_BY_TYPE, "drawn", R.drawable.ic_theme_film, "film");
        app.util.StringUtils.putPair(R.drawable.ic_theme_comics, ICON_BY_TYPE, "comics", R.drawable.ic_theme_chip, "chip");
        app.util.StringUtils.putPair(R.drawable.ic_theme_sport, ICON_BY_TYPE, "sport", R.drawable.ic_theme_competition, "competition");
        app.util.StringUtils.putPair(R.drawable.ic_theme_fluid, ICON_BY_TYPE, "fluid", R.drawable.ic_theme_colorful, "colorful");
        app.util.StringUtils.putPair(R.drawable.ic_theme_beat, ICON_BY_TYPE, "beat2", R.drawable.ic_theme_travel, "travel");
        ICON_BY_TYPE.put("color_ring", R.drawable.ic_theme_color_ring);
    }

    /**
     * 从 assets/video_builder_templates/ 加载所有模板
     *
     * <p>遍历所有子目录，每个子目录包含一个 template.json
     *
     * @param context 上下文
     * @return 模板列表
     */
    public static ArrayList loadTemplates(Context context) {
        // The caller always gets a list, never null; on any failure it receives the templates
        // collected so far.
        ArrayList<VideoTemplate> templates = new ArrayList();

        try {
            AssetManager assetManager = context.getAssets();
            String[] templateDirs = assetManager.list(TEMPLATES_ROOT);

            // A missing or empty root folder is not an error and yields an empty list.
            if (templateDirs == null || templateDirs.length == 0) {
                return templates;
            }
            // Sorting fixes the result order by this comparator rather than by whatever order the
            // asset listing returns.
            Arrays.sort(templateDirs, new SortComparator(25));

            for (String templateDirName : templateDirs) {
                String modelPath = TEMPLATES_ROOT + "/" + templateDirName + "/template.json";
                try {
                    // The stream is opened and closed at once only to test that template.json
                    // exists, so folders without one are skipped silently instead of being logged
                    // as parse failures.
                    InputStream inputStream = assetManager.open(modelPath);

                    inputStream.close();
                } catch (IOException e) {
                    // template.json 不存在，跳过
                    continue;
                }

                try {
                    // Any exception from a single template is caught below, logged and skipped, so
                    // one bad file does not stop the rest from loading.
                    VideoTemplate template = VideoTemplateParser.parseTemplate(context, templateDirName);
                    String name = template.id;

                    if ((name != null) && !name.isEmpty()) {
                        // 检查是否在排除列表中
                        String nameLower = name.toLowerCase(Locale.US);
                        if (!EXCLUDED_TEMPLATES.contains(nameLower)) {
                            templates.add(template);
                        }
                    }
                } catch (Exception e) {
                    AppLog.logError(
                            "TemplateParser", "Parse template failed: " + templateDirName + ", " + e.getMessage());
                }
            }

        } catch (IOException e) {
            // Only the directory listing can reach this catch, and it runs before the loop, so in
            // this case the returned list is empty.
            AppLog.logError("TemplateParser", "Load templates failed: " + e.getMessage());
        }

        return templates;
    }

    /**
     * 解析模板 JSON
     *
     * @param context 上下文
     * @param templateDirName 模板目录名
     * @return 解析后的模板
     * @throws IOException 读取或解析失败
     */
    public static VideoTemplate parseTemplate(Context context, String templateDirName) throws IOException {
        // 读取 JSON
        String json;
        try (InputStream inputStream = context.getAssets().open(TEMPLATES_ROOT + "/" + templateDirName + "/template.json");
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so the lines are joined with nothing between
                // them; JSON treats newlines only as whitespace, which the parser does not need.
                sb.append(line);
            }
            json = sb.toString();
        }
        // templatePath is the prefix for the relative file names read from the overlay and audio
        // sections.
        String templatePath = Strings.join(TEMPLATES_ROOT + "/", templateDirName);

        try {
            // getString("id") throws if the id is missing or not a string, and that error becomes
            // an IOException at the end of this method.
            JSONObject root = new JSONObject(json);

            // 基础字段
            String id = root.getString("id");
            // A missing name falls back to the id.
            String name = root.optString("name", id);
            int version = root.optInt("version", 1);
            String aspectRatio = root.optString("aspectRatio", "16:9");

            // 从 overlay 对象解析遮罩图路径
            String landscapeOverlay = "";
            String portraitOverlay = "";
            JSONObject overlay = root.optJSONObject("overlay");
            if (overlay != null) {
                String landscapeFile = overlay.optString("landscape", "");
                String portraitFile = overlay.optString("portrait", "");

                // An empty or absent file name leaves the overlay as "" rather than a path ending
                // in "/"; for example, landscape "mask.png" becomes templatePath + "/mask.png".
                if (!landscapeFile.isEmpty()) {
                    landscapeOverlay = templatePath + "/" + landscapeFile;
                }
                if (!portraitFile.isEmpty()) {
                    portraitOverlay = templatePath + "/" + portraitFile;
                }
            }

            // 解析图标资源名
            String icon = root.optString("icon", "");

            // 解析场景数组
            JSONArray scenesJson = root.optJSONArray("scenes");
            ArrayList scenes = VideoTemplateParser.parseScenes(scenesJson);

            // 解析音频配置
            JSONObject audioJson = root.optJSONObject("audio");
            Sticker audio = VideoTemplateParser.parseAudio(audioJson, templatePath);

            // 解析文字叠加
            JSONArray textOverlaysJson = root.optJSONArray("textOverlays");
            ArrayList textOverlays = VideoTemplateParser.parseTextOverlays(textOverlaysJson);

            // 解析节拍点
            JSONArray beatPointsJson = root.optJSONArray("beatPoints");
            ArrayList beatPoints = new ArrayList();
            if (beatPointsJson != null) {
                for (int i = 0; i < beatPointsJson.length(); i++) {
                    // Entries that are not numbers become 0, so [0, "x", 1200] is read as [0, 0,
                    // 1200].
                    long point = beatPointsJson.optLong(i, 0L);
                    beatPoints.add(Long.valueOf(point));
                }
            }

            // 解析滤镜配置
            JSONObject filterJson = root.optJSONObject("filter");
            if (filterJson != null) {
                filterJson.optString("defaultKey", "original");
            }

            // 解析模板时长
            long templateDurationMs = root.optLong("templateDurationMs", 3000L);

            // 解析渲染配置
            JSONObject renderConfigJson = root.optJSONObject("renderConfig");
            EncodeConfig renderConfig = VideoTemplateParser.parseRenderConfig(renderConfigJson);

            // The constructor argument order must match VideoTemplate's parameter order; swapping
            // the two overlay strings would not be caught at compile time.
            return new VideoTemplate(id, name, version, aspectRatio, landscapeOverlay, portraitOverlay, icon, scenes, audio, textOverlays, beatPoints, templateDurationMs, renderConfig);

        } catch (Exception e) {
            // IOExceptions pass through unchanged, while anything else, such as a JSONException,
            // is wrapped with its message and kept as the cause.
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            throw new IOException("Parse template JSON failed: " + e.getMessage(), e);
        }
    }

    /**
     * 解析场景数组
     */
    public static ArrayList<TrackItem> parseScenes(JSONArray scenesJson) {
        ArrayList<TrackItem> scenes = new ArrayList<>();
        // A missing scenes array gives a template with no scenes rather than an error.
        if (scenesJson == null) {
            return scenes;
        }

        for (int i = 0; i < scenesJson.length(); i++) {
            JSONObject sceneJson = scenesJson.optJSONObject(i);
            // Non-object entries are skipped, but index still defaults to the array position, so
            // [obj, 5, obj] yields scenes with indices 0 and 2.
            if (sceneJson == null) {
                continue;
            }

            int index = sceneJson.optInt("index", i);
            long durationMs = sceneJson.optLong("durationMs", 3000L);

            // 解析素材槽位
            Fit slot = null;
            // Every scene gets a slot, taken from JSON or defaulting to any/cover, whereas
            // placement and transition stay null when their objects are absent.
            JSONObject slotJson = sceneJson.optJSONObject("slot");
            if (slotJson != null) {
                String preferredType = slotJson.optString("preferredType", "any");
                String fillMode = slotJson.optString("fillMode", "cover");
                slot = new Fit(preferredType, fillMode);
            } else {
                // 默认槽位
                slot = new Fit("any", "cover");
            }

            // 解析素材截取
            Placement placement = null;
            JSONObject placementJson = sceneJson.optJSONObject("source");
            if (placementJson != null) {
                String trimMode = placementJson.optString("trimMode", "center");
                long startOffsetMs = placementJson.optLong("startOffsetMs", 0L);
                // This value is read from the key maxClipDurationMs, and 0 is used when the key is
                // absent.
                long maxDurationMs = placementJson.optLong("maxClipDurationMs", 0L);
                // The constructor takes the offset first and trimMode last, unlike the order the
                // values are read in.
                placement = new Placement(startOffsetMs, maxDurationMs, trimMode);
            }

            // 解析转场配置
            Transition transition = null;
            JSONObject transitionJson = sceneJson.optJSONObject("transition");
            if (transitionJson != null) {
                String type = transitionJson.optString("type", "none");
                long duration = transitionJson.optLong("durationMs", 500L);
                transition = new Transition(type, duration);
            }

            TrackItem track = new TrackItem(index, durationMs, slot, placement, transition);

            scenes.add(track);
        }

        return scenes;
    }

    /**
     * 解析音频配置
     */
    public static Sticker parseAudio(JSONObject audioJson, String templatePath) {
        // Unlike the other sections, a missing audio object gives null, so VideoTemplate may hold
        // a null audio.
        if (audioJson == null) {
            return null;
        }

        // 解析 BGM 音频文件路径
        String bgmAsset = audioJson.optString("bgmAsset", "");
        String audioPath = "";
        // With no bgmAsset the path stays "", which is distinct from a path that is present but
        // wrong.
        if (!bgmAsset.isEmpty()) {
            // 相对路径，拼接为完整路径
            audioPath = StringUtils.join(templatePath, "/", bgmAsset);
        }

        // Volumes are read as doubles and narrowed to float; by default the music plays at 0.70
        // and the clip's own sound at 0.
        float audioVolume = (float) audioJson.optDouble("bgmVolume", 0.70);
        float originalVolume = (float) audioJson.optDouble("originalVolume", 0.00);
        long fadeInMs = audioJson.optLong("fadeInMs", 500L);
        long fadeOutMs = audioJson.optLong("fadeOutMs", 1500L);

        return new Sticker(
                audioPath,
                audioVolume,
                originalVolume,
                fadeInMs,
                fadeOutMs);
    }

    /**
     * 解析文字叠加数组
     */
    public static ArrayList<SubtitleStyle> parseTextOverlays(JSONArray textOverlaysJson) {
        ArrayList<SubtitleStyle> textOverlays = new ArrayList<>();
        // A missing array gives an empty list, and non-object entries are skipped below.
        if (textOverlaysJson == null) {
            return textOverlays;
        }

        for (int i = 0; i < textOverlaysJson.length(); i++) {
            JSONObject textJson = textOverlaysJson.optJSONObject(i);
            if (textJson == null) {
                continue;
            }

            String text = textJson.optString("text", "");
            long startMs = textJson.optLong("startMs", 0L);
            // endMs defaults to 0, the same as startMs, so an overlay without timing has a
            // zero-length span.
            long endMs = textJson.optLong("endMs", 0L);
            String position = textJson.optString("position", "bottom_center");
            String style = textJson.optString("style", "subtitle");
            int fontSize = textJson.optInt("fontSize", 24);
            String fontColor = textJson.optString("fontColor", "white");

            // fontSize comes first here, ahead of the timing and text fields, to match
            // SubtitleStyle's parameter order.
            SubtitleStyle overlay = new SubtitleStyle(
                    fontSize,
                    startMs,
                    endMs,
                    text,
                    position,
                    style,
                    fontColor
            );

            textOverlays.add(overlay);
        }

        return textOverlays;
    }

    /**
     * 解析渲染配置
     *
     * <p>支持缺省值，json 中不存在时使用默认值
     */
    public static EncodeConfig parseRenderConfig(JSONObject renderConfigJson) {
        // Only a completely absent renderConfig uses EncodeConfig.createDefault; a present but
        // partial object is filled key by key from the literals below.
        if (renderConfigJson == null) {
            return EncodeConfig.createDefault();
        }

        // 预览参数
        int previewFps = renderConfigJson.optInt("fps", 30);
        // CRF and bitrate values stay as strings such as "28" or "4M" and are not checked here.
        String previewCrf = renderConfigJson.optString("previewCrf", "28");
        String previewBitrate = renderConfigJson.optString("previewBitrate", "4M");

        // 导出参数
        String exportCrf = renderConfigJson.optString("exportCrf", "22");
        String exportBitrate = renderConfigJson.optString("exportBitrate", "8M");

        // 归一化参数
        String normalizeBitrate = renderConfigJson.optString("normalizeBitrate", "5M");

        // 音频码率（默认 128k）
        String audioBitrate = renderConfigJson.optString("audioBitrate", "128k");

        // 硬件加速开关（默认开启）
        boolean preferHardwareCodec = renderConfigJson.optBoolean("preferHardwareCodec", true);
        // The JSON key is "mergeNormalize", which differs from the local variable's name.
        boolean mergeNormalizeEnabled = renderConfigJson.optBoolean("mergeNormalize", true);
        // The nine arguments are positional, so the CRF pair comes before the bitrate pair even
        // though they were read in a different order.
        return new EncodeConfig(previewFps, previewCrf, exportCrf, previewBitrate, exportBitrate, normalizeBitrate, audioBitrate, preferHardwareCodec, mergeNormalizeEnabled);
    }
}
