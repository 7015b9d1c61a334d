/*
 * Small null-tolerant string helpers: joining with a separator, checks for emptiness and equality,
 * picking the first non-empty value, and a lowercase keyword check for SQL verbs.
 */
package com.mitatro.onemap.commonkit.util;

import java.util.Arrays;
import java.util.Collection;

public class StringUtil {
    public static String join(String[] list, String separator){
        return join(Arrays.asList(list), separator);
    }
    public static String join(Collection<String> list, String separator){
        StringBuilder str = new StringBuilder();
        if (list != null  && list.size() > 0){
            for (String item : list) {
                // Nulls are skipped and the separator goes only between appended items, but empty
                // strings still count: ["a", null, "b"] gives "a,b" while ["a", "", "b"] gives
                // "a,,b".
                if (item == null){
                    continue;
                }
                if (str.length() > 0){
                    str.append(separator);
                }
                str.append(item);
            }
        }

        return str.toString();
    }

    public static boolean isEmpty(String str){
        return str == null || str.equals("");
    }
    public static boolean isEqual(String src, String target) {
        // A null src is never equal, even to a null target.
        return src != null && src.equals(target);
    }

    public static String firstNotEmpty(String... src) {
        if (null != src) {
            //noinspection ConstantConditions
            for (int i = 0; i < src.length; i++) {
                // The last element is returned whatever it holds, so ("", "") yields ""; the loop
                // ends without a result only for a zero-length array.
                if (i == src.length - 1 || !StringUtil.isEmpty(src[i])) {
                    return src[i];
                }
            }
        }
        return null;
    }

    public static boolean isDanger(String str){
        if (StringUtil.isEmpty(str)){
            return false;
        }

        str = str.toLowerCase();

        String[] dangerWords = new String[]{
                "select",
                "update",
                "delete",
                "truncate",
                "drop",
                "alter",
        };
        // Matching is by substring after lowercasing, so "Updated" or "selection" also return
        // true.
        for (String item : dangerWords) {
            if (str.contains(item)){
                return true;
            }
        }

        return false;
    }

}
