package com.studio.weather.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utils.Logger;

import java.util.List;

public class JsonParser {

    private static final Gson gson = new Gson();

    // Returns null when the text is not JSON of that shape.
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    // Parses a JSON array; null when the text is not one.
    public static <T> List<T> fromJsonList(String json, Class<T> type) {
        try {
            return gson.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
