package app.util;

import java.util.HashMap;
import java.util.Map;

/** Date formats by pattern, one map per thread, since a SimpleDateFormat may not be shared. */
public final class BindingUtils {
    public static final ThreadLocal<Map<String, Object>> dateFormats = ThreadLocal.withInitial(HashMap::new);

    private BindingUtils() {
    }
}
