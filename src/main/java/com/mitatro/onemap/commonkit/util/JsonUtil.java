package com.mitatro.onemap.commonkit.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON through Gson (lenient when reading). A null string, or text that does not parse, gives
 * null.
 */
public class JsonUtil {
    private static final Gson gson = new Gson();

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public static <T> T json2Bean(String json, Class<T> cls) {
        return (T) json2Bean(json, (Type) cls);
    }

    public static Object json2Bean(String json, Type type) {
        if (json == null) return null;
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
