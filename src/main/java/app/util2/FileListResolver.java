/*
 * Builds a de-duplicated path list: extraPaths come first, then each file's absolute path or its
 * alias, in input order.
 */
package app.util2;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

public final class FileListResolver {

    public final ArrayList paths = new ArrayList();
    public final ArrayList extraPaths = new ArrayList();
    // 路径别名映射
    public final LinkedHashMap aliases = new LinkedHashMap();

    /**
     * 将文件对象列表解析为路径字符串列表
     */
    public final synchronized ArrayList resolvePaths(List files) {
        // Insertion order is kept and repeats dropped; e.g. extraPaths ["/a"], files /b and /c
        // with alias /c → /a give ["/a", "/b"]. A null file throws NullPointerException.
        LinkedHashSet set = new LinkedHashSet(this.extraPaths);

        for (int i = 0, n = files.size(); i < n; i++) {
            File file = (File) files.get(i);
            String path = file.getAbsolutePath();

            // 如果该路径在别名表中，替换为别名
            if (this.aliases.containsKey(path)) {
                path = (String) this.aliases.get(path);
            }

            set.add(path);
        }

        return new ArrayList(set);
    }
}
