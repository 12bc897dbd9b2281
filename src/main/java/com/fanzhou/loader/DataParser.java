package com.fanzhou.loader;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Parses a loaded answer {"result":1,"msg":..,"errorMsg":..,"data":{..}}.
 */
public class DataParser {

    /**
     * Puts the answer's "data" as {@code clazz} into the result; the status becomes the answer's
     * "result" and the message its "msg" (or "errorMsg"). A failed load or an unreadable answer
     * leaves status 0.
     */
    public static void parseObject(Context context, Result r, Class<?> clazz) {
        if (r.getStatus() != 1 || r.getRawData() == null) {
            r.setStatus(0);
            return;
        }
        try {
            JsonObject json = new JsonParser().parse(r.getRawData()).getAsJsonObject();
            r.setStatus(json.has("result") ? json.get("result").getAsInt() : 0);
            String message = string(json, "msg");
            r.setMessage(message != null ? message : string(json, "errorMsg"));
            JsonElement data = json.get("data");
            r.setData(data == null || data.isJsonNull() ? null : new Gson().fromJson(data, clazz));
        } catch (RuntimeException e) {
            r.setStatus(0);
            r.setMessage(e.getMessage());
        }
    }

    private static String string(JsonObject json, String name) {
        JsonElement e = json.get(name);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }
}
