package gyroconfig;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

/**
 * Hands out view models scoped to their owner (an activity, or a fragment's host activity), so
 * screens asking with the same owner and class share one instance.
 */
public final class ConfigSyncHelper {
    public final int kind;

    /**
     * The teleprompter's pinyin index of its script (kind 1): primary is the text's normalizeKey,
     * secondary the offset in the text of each of primary's characters.
     */
    public String primary;
    public int[] secondary;

    /**
     * The device config's stabilize calibration sync (kind 0, one shared instance): syncLock guards
     * syncObserver, the sync still running.
     */
    public static volatile ConfigSyncHelper instance;
    public final Object syncLock = new Object();
    public Object syncObserver;

    public ConfigSyncHelper(int kind, boolean unused) {
        this.kind = kind;
    }

    public ConfigSyncHelper(String text) {
        this.kind = 1;
        StringBuilder keys = new StringBuilder();
        java.util.ArrayList<Integer> offsets = new java.util.ArrayList<>();
        for (int i = 0; i < text.length(); i++) {
            String key = normalizeKey(text.substring(i, i + 1));
            keys.append(key);
            for (int k = 0; k < key.length(); k++) offsets.add(i);
        }
        primary = keys.toString();
        secondary = new int[offsets.size()];
        for (int i = 0; i < secondary.length; i++) secondary[i] = offsets.get(i);
    }

    /**
     * Chinese characters as their first pinyin reading (no tone, \u00fc as v; \u3007 is "ling"),
     * other letters and digits lowercased, the rest dropped.
     */
    public static String normalizeKey(String text) {
        net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                readings = c >= '\u4E00' && c <= '\u9FA5' ? net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format) : null;
            } catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
            }
            if (c == '\u3007') {
                sb.append("ling");
            } else if (readings != null && readings.length > 0) {
                sb.append(readings[0].toLowerCase(java.util.Locale.ROOT));
            } else if (Character.isLetterOrDigit(c)) {
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }

    /**
     * Downloads a firmware's stabilize calibration the server names (slot 1 the landscape one,
     * slot 2 the portrait one) into dir as firmwareType_configType_slot.cfg; an empty address
     * saves nothing, a failed download keeps the file that was there and fails the sync.
     */
    public static void saveGyroConfig(java.io.File dir, int configType, String firmwareType, int slot, String url) {
        if (android.text.TextUtils.isEmpty(url)) {
            app.log.AppLog.logWarn("GyroStabilizeSyncManager", "no calib url, type=" + configType + ", slot=" + slot);
            return;
        }
        java.io.File target = new java.io.File(dir, firmwareType + "_" + configType + "_" + slot + ".cfg");
        java.io.File temp = new java.io.File(dir, target.getName() + ".tmp");
        try {
            lut.AuthExecutor.download(temp, url);
        } catch (java.io.IOException e) {
            temp.delete();
            throw new java.io.UncheckedIOException(e);
        }
        target.delete();
        if (!temp.renameTo(target)) {
            temp.delete();
            throw new IllegalStateException("cannot save " + target);
        }
    }

    public final <T extends ViewModel> T getViewModel(ViewModelStoreOwner owner, Class<T> modelClass) {
        return new ViewModelProvider(owner).get(modelClass);
    }
}
