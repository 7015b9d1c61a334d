/*
 * Small boolean-returning helpers over java.io.File. existsFile and deleteFile treat an empty path
 * as absent and return false.
 */
package com.mitatro.onemap.commonkit.util;

import java.io.File;

public class FileUtil {
    public static boolean existsFile(String path) {
        return !StringUtil.isEmpty(path) && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return existsFile(path) && new File(path).delete();
    }

    /**
     * With overwrite, an existing target is deleted first; without it, the rename fails.
     */
    public static boolean renameFile(String from, String to, boolean overwrite) {
        File src = new File(from);
        File dst = new File(to);
        if (!src.exists()) return false;
        if (dst.exists()) {
            if (!overwrite) return false;
            // The result of delete is not checked; renameTo then decides the outcome on its own.
            dst.delete();
        }
        // renameTo returns false when the move cannot be made, for example across file systems.
        return src.renameTo(dst);
    }
}
