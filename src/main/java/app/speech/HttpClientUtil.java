/*
 * Thin OkHttp wrappers. postJson sends a JSON body with the given headers and blocks until the
 * response arrives, and openWebSocket starts an asynchronous WebSocket whose events go to the
 * given listener. Each call builds a new client with a 10-second connect timeout and 5-second read
 * and write timeouts.
 */
package app.speech;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocketListener;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpClientUtil {
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * The call runs synchronously on the calling thread, so it cannot run on the Android main
     * thread. The caller owns the returned Response and must close it. Network failures and
     * timeouts surface as IOException.
     */
    public static Response postJson(String url, Map<String, String> headers, String json) throws IOException {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.writeTimeout(5, TimeUnit.SECONDS);
        builder.readTimeout(5, TimeUnit.SECONDS);
        builder.connectTimeout(10, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = builder.build();

        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(body);
        // headers must not be null; addHeader keeps any earlier header with the same name instead
        // of replacing it.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            requestBuilder.addHeader(entry.getKey(), entry.getValue());
        }
        Request request = requestBuilder.build();
        Call call = okHttpClient.newCall(request);

        return call.execute();
    }

    public static void openWebSocket(String url, Map<String, String> headers, WebSocketListener listener) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.writeTimeout(5, TimeUnit.SECONDS);
        builder.readTimeout(5, TimeUnit.SECONDS);
        builder.connectTimeout(10, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = builder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            requestBuilder.addHeader(entry.getKey(), entry.getValue());
        }
        Request request = requestBuilder.build();
        // Returns at once. The opening, incoming messages and failures later reach listener on
        // OkHttp's own threads.
        okHttpClient.newWebSocket(request, listener);
    }
}
