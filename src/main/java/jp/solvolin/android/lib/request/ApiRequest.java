package jp.solvolin.android.lib.request;

import android.net.Uri;
import android.text.TextUtils;

import com.c.a.a.h;
import com.c.a.o;
import com.c.a.r;
import com.c.a.t;
import com.c.a.u;
import com.c.a.w;
import com.c.a.x;
import com.c.a.x$1;
import com.c.a.y;
import com.c.a.z;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.solvolin.blog.config.AppConfig;
import okio.ByteString;

/**
 * API Request
 */
public abstract class ApiRequest<T> {

    public static enum HttpMethod {
        GET, POST
    }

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
    protected final T execute(String apiUrl, HttpMethod httpMethod, Map<String, String> headers, Map<String, String> params, Class<T> responseType) {

        // A null or empty URL is rejected before any work is done.
        if (TextUtils.isEmpty(apiUrl)) {
            throw new IllegalArgumentException("ariUrl is null");
        }

        String url = apiUrl;
        // GETの場合はURLに付加しておく
        if (httpMethod == HttpMethod.GET) {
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

        w.a_2 aBuilder = new w.a_2();
        if (url == null) {
            throw new IllegalArgumentException("url == null");
        }
        // WebSocketのスキームはHTTPとして扱う
        if (url.regionMatches(true, 0, "ws:", 0, 3)) {
            url = "http:" + url.substring(3);
        } else if (url.regionMatches(true, 0, "wss:", 0, 4)) {
            url = "https:" + url.substring(4);
        }
        r httpUrl = r.c(url);
        // A null result from r.c makes execute throw instead of returning null.
        if (httpUrl == null) {
            throw new IllegalArgumentException("unexpected url: ".concat(String.valueOf(url)));
        }
        aBuilder.a(httpUrl);
        // 必要なヘッダーを追加
        // user-agent
        String userAgent = getUserAgent();
        // まずはuser-agent

        boolean setHeader = true;
        // The first header goes through a and every later one through b. Once User-Agent is set,
        // every entry from headers goes through b.
        if (!TextUtils.isEmpty(userAgent)) {
            aBuilder.a("User-Agent", userAgent);
            setHeader = false;
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                String key = header.getKey();
                String value = header.getValue();
                if (setHeader) {
                    aBuilder.a(key, value);
                    setHeader = false;
                } else {
                    aBuilder.b(key, value);
                }
            }
        }

        if (httpMethod == HttpMethod.POST) {
            o fBodyBuilder = new o();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    String key = param.getKey();
                    String value = param.getValue();
                    // key=value を & 区切りでフォームエンコードする
                    if (fBodyBuilder.b.size() > 0L) {
                        fBodyBuilder.b.writeByte('&');
                    }
                    r.a(fBodyBuilder.b, key, 0, key.length(), " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, true, true);
                    fBodyBuilder.b.writeByte('=');
                    r.a(fBodyBuilder.b, value, 0, value.length(), " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, true, true);
                }
            }
            t contentType = o.a;
            ByteString content = fBodyBuilder.b.snapshot();
            x$1 body = new x$1(contentType, content);
            aBuilder.a("POST", body );
        } else {
            aBuilder.a("GET", (x) null);
        }

        // 本番環境では使用させない
        if (!AppConfig.DEBUG) {
            // Outside debug builds execute always throws here, before any request is sent.
            throw new RuntimeException("DO NOT USE UnsafeOkHttpClient ON PRODUCTION ENVIRONMENT!");
        }
        u client = new u();
        // タイムアウト設定
        if (httpMethod == HttpMethod.POST) {
            // POST allows readTimeout (60000 ms) on c and b. GET uses connectTimeout (10000 ms)
            // for all three.
            client.a(connectTimeout, TimeUnit.MILLISECONDS);
            client.c(readTimeout, TimeUnit.MILLISECONDS);
            client.b(readTimeout, TimeUnit.MILLISECONDS);
        } else {
            client.a(connectTimeout, TimeUnit.MILLISECONDS);
            client.c(connectTimeout, TimeUnit.MILLISECONDS);
            client.b(connectTimeout, TimeUnit.MILLISECONDS);
        }

        T result = null;
        try {
            w request = aBuilder.a();
            y response = client.a(request).a();
            int responseCode = response.c;
            String contentString = null;
            // 2xxかつ200の場合のみ本文を読む
            if (response.c >= 200 && response.c < 300 && responseCode == 200) {
                // Any status other than 200 leaves contentString null, but parseResponse still
                // receives the code.
                z responseBody = response.g;
                byte[] bbytes = responseBody.d();

                t mediaType = responseBody.a();
                Charset charset = null;
                // Falls back to h.c when there is no media type or it names no charset.
                if (mediaType != null) {
                    charset = h.c;
                    if (mediaType.a != null) {
                        charset = Charset.forName(mediaType.a);
                    }
                } else
                    charset = h.c;
                String s = charset.name();
                contentString =  new String(bbytes, s);
            }
            if (response.g != null) {
                response.g.close();
            }
            result = parseResponse(responseCode, contentString, responseType);
        } catch (IOException e) {
            // nop
        }
        // Stays null when the call or the body read throws IOException.
        return result;
    }

    protected abstract T parseResponse(int responseCode, String contentString, Class<T> responseType);

    protected String getUserAgent() {
        return null;
    }

}
