// Stand-in for JieLi's jl_bt_ota OTA SDK (not served by any registry): file checks.
package com.jieli.jl_bt_ota.util;

import java.io.File;

public class FileUtil {
    public static boolean checkFileExist(String path) {
        return path != null && !path.isEmpty() && new File(path).isFile();
    }
}
