/*
 * Base class for one blocking HTTP call whose response a subclass turns into T. request builds the
 * URL, putting params in the query string for GET. It may then replace the scheme, host and port
 * with the origin from AppConfig.getApiServer. Next it adds the User-Agent from getUserAgent and
 * the caller's headers, sets a form body for POST, and runs the call on a new OkHttpClient with
 * timeouts chosen by method. The status code and the decoded body go to parseResponse, whose value
 * is returned, while an IOException yields null.
 */
package jp.solvolin.android.lib.request;

import android.net.Uri;
import android.text.TextUtils;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.internal.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.solvolin.blog.config.AppConfig;

/**
 * API Request
 */
public abstract class ApiRequest<T> {

    /**
     * Decides where params go, query string or form body, and which timeouts apply.
     */
    public static enum HttpMethod {
        GET, POST
    }

    /**
     * In milliseconds, and static, so every subclass and every call share these values.
     */
    private static int connectTimeout = 10000;
    private static int readTimeout = 60000;

    /**
     * APIリクエストを実行する
     * @param apiUrl APIのurl
     * @param httpMethod httpMethod(GET|POST)
     * @param headers ヘッダー
     * @param params パラメタ(key - value)
     * @param responseType レスポンスのクラス種別
     * @return レスポンス(通信エラー時はnull)
     */
    protected final T request(String apiUrl, HttpMethod httpMethod, Map<String, String> headers, Map<String, String> params, Class<T> responseType) {

        // Both null and the empty string are rejected before any parsing.
        if (TextUtils.isEmpty(apiUrl)) {
            throw new IllegalArgumentException("ariUrl is null");
        }

        String url = apiUrl;
        // GETの場合はURLに付加しておく
        if (httpMethod == HttpMethod.GET) {
            // buildUpon keeps any query already in apiUrl and appends each param encoded. For
            // example, /list?a=1 with {p=2} gives /list?a=1&p=2; POST leaves the URL as it is.
            Uri.Builder builder = Uri.parse(apiUrl).buildUpon();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    String key = param.getKey();
                    String value = param.getValue();
                    builder.appendQueryParameter(key, value);
                }
            }
            url = builder.toString();
        }

        Request.Builder requestBuilder = new Request.Builder();
        if (url == null) {
            throw new IllegalArgumentException("url == null");
        }
        // WebSocketのスキームはHTTPとして扱う
        if (url.regionMatches(true, 0, "ws:", 0, 3)) {
            url = "http:" + url.substring(3);
        } else if (url.regionMatches(true, 0, "wss:", 0, 4)) {
            url = "https:" + url.substring(4);
        }
        HttpUrl httpUrl = HttpUrl.parse(url);
        // A null result from HttpUrl.parse makes request throw instead of returning null.
        if (httpUrl == null) {
            throw new IllegalArgumentException("unexpected url: ".concat(String.valueOf(url)));
        }
        // blog.api.server が設定されていればそのオリジンに送る(パスとクエリはそのまま)
        String apiServer = AppConfig.getApiServer();
        if (!TextUtils.isEmpty(apiServer)) {
            HttpUrl origin = HttpUrl.parse(apiServer);
            httpUrl = httpUrl.newBuilder().scheme(origin.scheme()).host(origin.host()).port(origin.port()).build();
        }
        requestBuilder.url(httpUrl);
        // 必要なヘッダーを追加
        // user-agent
        String userAgent = getUserAgent();
        // まずはuser-agent

        boolean setHeader = true;
        // The first header goes through header() and every later one through addHeader(). Once
        // User-Agent is set, every entry from headers goes through addHeader().
        if (!TextUtils.isEmpty(userAgent)) {
            // header() replaces earlier values of a name and addHeader() appends one. A caller
            // entry named User-Agent is therefore added beside this one rather than replacing it.
            requestBuilder.header("User-Agent", userAgent);
            setHeader = false;
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                String key = header.getKey();
                String value = header.getValue();
                if (setHeader) {
                    requestBuilder.header(key, value);
                    setHeader = false;
                } else {
                    requestBuilder.addHeader(key, value);
                }
            }
        }

        if (httpMethod == HttpMethod.POST) {
            FormEncodingBuilder formBodyBuilder = new FormEncodingBuilder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    String key = param.getKey();
                    String value = param.getValue();
                    // key=value を & 区切りでフォームエンコードする
                    formBodyBuilder.add(key, value);
                }
            }
            RequestBody body = formBodyBuilder.build();
            requestBuilder.method("POST", body );
        } else {
            requestBuilder.method("GET", null);
        }

        // 本番環境では使用させない
        if (!AppConfig.DEBUG) {
            // Outside debug builds request always throws here, before any request is sent.
            throw new RuntimeException("DO NOT USE UnsafeOkHttpClient ON PRODUCTION ENVIRONMENT!");
        }
        // The timeouts below are set on this client, which exists for this call only, so they
        // affect this request alone.
        OkHttpClient client = new OkHttpClient();
        // タイムアウト設定
        if (httpMethod == HttpMethod.POST) {
            // POST allows readTimeout (60000 ms) on write and read. GET uses connectTimeout (10000 ms)
            // for all three.
            client.setConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
            client.setWriteTimeout(readTimeout, TimeUnit.MILLISECONDS);
            client.setReadTimeout(readTimeout, TimeUnit.MILLISECONDS);
        } else {
            client.setConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
            client.setWriteTimeout(connectTimeout, TimeUnit.MILLISECONDS);
            client.setReadTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        }

        T result = null;
        try {
            Request request = requestBuilder.build();
            Response response = client.newCall(request).execute();
            int responseCode = response.code();
            String contentString = null;
            // 2xxかつ200の場合のみ本文を読む
            if (response.code() >= 200 && response.code() < 300 && responseCode == HttpURLConnection.HTTP_OK) {
                ResponseBody responseBody = response.body();
                byte[] bytes = responseBody.bytes();

                MediaType mediaType = responseBody.contentType();
                Charset charset = null;
                // Falls back to UTF-8 when there is no media type or it names no charset.
                if (mediaType != null) {
                    charset = Util.UTF_8;
                    if (mediaType.charset() != null) {
                        charset = mediaType.charset();
                    }
                } else
                    charset = Util.UTF_8;
                contentString =  new String(bytes, charset.name());
            }
            // Also runs when the body was not read, as for a 404, so the response is released
            // before parsing.
            if (response.body() != null) {
                response.body().close();
            }
            // The result is returned for error statuses too, so the subclass decides what a
            // failure code means. Exceptions other than IOException thrown from parseResponse
            // reach the caller.
            result = parseResponse(responseCode, contentString, responseType);
        } catch (IOException e) {
            // nop
        }
        return result;
    }

    /**
     * Runs on the thread that called request, after the body has been closed, so it gets only the
     * decoded string and the code.
     */
    protected abstract T parseResponse(int responseCode, String contentString, Class<T> responseType);

    /**
     * Returning null or an empty string sends no User-Agent from here, and the first caller header
     * then goes through header().
     */
    protected String getUserAgent() {
        return null;
    }

}
