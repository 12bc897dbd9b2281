/*
 * Splits a URL query string into an ordered map from key to decoded value. The URL overload takes
 * the query part and falls back to an empty map, so callers never get null from it. The string
 * overload does the parsing in a TaskRunner task: it splits on "&", then splits each pair at its
 * first "=".
 */
package com.elnoren.network.util;

import com.elnoren.util.ResultTask;
import com.elnoren.util.StringUtils;
import com.elnoren.util.TaskRunner;

import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 解析Url中的query
 * <br/>
 * 将URL中的query解析成Map&lt;String, String&gt;
 * */
public class UrlQueryParser {
    private UrlQueryParser(){}

    public static Map<String, String> parseQuery(URL url) {
        Map<String, String> map = null;
        if (url != null) {
            map = parseQuery(url.getQuery());
        }
        // A null url, or a null result from the parser, becomes an empty map.
        return map == null ? new LinkedHashMap<String, String>() : map;
    }

    /**
     * 将Url query解析为Map&lt;String, String&gt;对象
     * @param query url中的query
     * @return kv对象
     * */
    public static Map<String, String> parseQuery(final String query) {
        return TaskRunner.execute(new LinkedHashMap<String, String>(), new ResultTask<Map<String, String>>() {
            @Override
            public Map<String, String> run() throws Throwable {
                return parse();
            }

            LinkedHashMap<String, String> parse() throws Throwable {
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                if (StringUtils.isNotEmpty(query)) {
                    // LinkedHashMap keeps the order of first appearance; a repeated key keeps that
                    // first position, but its value comes from the last occurrence.
                    String[] vals = query.split("&");
                    if (vals != null) {
                        for (String val : vals) {
                            int index = val.indexOf("=");
                            // Only the key is trimmed, and it is never URL-decoded; with no "="
                            // after position 0, the whole piece is the key, so "=x" becomes key
                            // "=x".
                            String key = (index > 0 ? val.substring(0, index) : val).trim();
                            String value = null;
                            // ++index skips past "=", so "e=" (length 2, index 2) gives null;
                            // "a=b%20c" decodes to "b c".
                            if (index > 0 && val.length() > ++index) {
                                try {
                                    // A failed decode is printed and leaves the value null.
                                    value = URLDecoder.decode(val.substring(index), "UTF-8");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Empty keys, as from "&&" or a blank piece, are dropped; keys with a
                            // null value are kept.
                            if (StringUtils.isNotEmpty(key)) {
                                map.put(key, value);
                            }
                        }
                    }
                }
                return map;
            }
        });
    }
}
