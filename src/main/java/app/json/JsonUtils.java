package app.json;

import com.alibaba.fastjson.JSON;

/**
 * JSON binding through fastjson.
 */
public class JsonUtils {

    /**
     * Binds the JSON text to a new instance of type; null for null or empty text.
     */
    public static <T> T parseObject(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }
}
