package app.speech;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.huawei.rasr.bean.UserInfo;

import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * IAM tokens for the speech service, one per project. A token is fetched with the user's name,
 * password and domain (POST /v3/auth/tokens, token in the X-Subject-Token response header) and
 * kept until shortly before its 24-hour lifetime ends.
 */
public class TokenProvider {
    // Tokens are valid for 24 hours; one is reused for at most 23 so it never expires mid-session.
    private static final long TOKEN_REUSE_MS = 23L * 60 * 60 * 1000;

    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, Long> fetchTimes = new HashMap<>();

    /**
     * The token fetched for projectId less than 23 hours ago, or null.
     */
    public static synchronized String cachedToken(String projectId) {
        Long fetched = fetchTimes.get(projectId);
        if (fetched == null || System.currentTimeMillis() - fetched >= TOKEN_REUSE_MS) {
            return null;
        }
        return tokens.get(projectId);
    }

    /**
     * Fetches a new token scoped to the user's project and caches it. Blocks; throws on a network
     * failure or when the service answers without a token.
     */
    public static String fetchToken(UserInfo userInfo) throws Exception {
        JSONObject domain = new JSONObject();
        domain.put("name", userInfo.getDomainName());
        JSONObject user = new JSONObject();
        user.put("name", userInfo.getUserName());
        user.put("password", userInfo.getPassword());
        user.put("domain", domain);
        JSONObject password = new JSONObject();
        password.put("user", user);
        JSONArray methods = new JSONArray();
        methods.add("password");
        JSONObject identity = new JSONObject();
        identity.put("methods", methods);
        identity.put("password", password);
        JSONObject project = new JSONObject();
        project.put("id", userInfo.getProjectId());
        JSONObject scope = new JSONObject();
        scope.put("project", project);
        JSONObject auth = new JSONObject();
        auth.put("identity", identity);
        auth.put("scope", scope);
        JSONObject body = new JSONObject();
        body.put("auth", auth);

        String url = "https://iam." + userInfo.getRegion() + ".myhuaweicloud.com/v3/auth/tokens";
        Response response = HttpClientUtil.postJson(url, new HashMap<String, String>(), body.toJSONString());
        try {
            String token = response.header("X-Subject-Token");
            if (!response.isSuccessful() || token == null) {
                throw new IOException(response.code() + " " + response.message());
            }
            synchronized (TokenProvider.class) {
                tokens.put(userInfo.getProjectId(), token);
                fetchTimes.put(userInfo.getProjectId(), System.currentTimeMillis());
            }
            return token;
        } finally {
            response.close();
        }
    }
}
