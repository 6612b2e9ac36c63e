/*
 * Base for the blog API requests. Subclasses build an insertion-ordered parameter map with
 * accessParams or blogParams plus addParam/addIntParam, then pass it to the inherited request
 * method. parseResponse overrides the ApiRequest hook and turns a status code and body into the
 * typed response. A 200 with a body is read from JSON using only @Expose fields, any other reply
 * becomes a default-constructed instance, and a failure in either path gives null.
 */
package jp.solvolin.blog.api;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.solvolin.android.lib.request.ApiRequest;

// APIへのアクセスを実装するクライアント。
// HTTPでAPIを呼び出すのに必要な最低限のフレームワークを実装するベースクラス。
public class ApiClient<T extends ApiResponse> extends ApiRequest<T>
{
    /**
     * Final, so every request class gets the same parsing through buildResponse.
     */
    @Override
	public final T parseResponse(int responseCode, String responseBody, Class<T> response)
	{
        // Unchecked cast of buildResponse's result. The value can be null, so callers must check
        // it before use.
        return (T) buildResponse(responseCode, responseBody, response);
	}

    // クエリパラメータのベース部分を構築する。
    // アクセストークンが必要なリクエスト用。
    protected static Map<String, String> accessParams(final String accessToken)
    {
        // A null or empty token fails fast with a RuntimeException that has no message, so no
        // parameter map is built without a token.
        if (TextUtils.isEmpty(accessToken))
        {
            throw new RuntimeException();
        }

        final Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("access_token", accessToken);
        return params;
    }

    // クエリパラメータのベース部分を構築する。
    // アクセストークンとブログIDが必要なリクエスト用。
    protected static Map<String, String> blogParams(final String accessToken, final String blogId)
    {
        if (TextUtils.isEmpty(accessToken))
        {
            throw new RuntimeException();
        }
        // blog_id is validated the same way. The token check also runs again inside accessParams.
        if (TextUtils.isEmpty(blogId))
        {
            throw new RuntimeException();
        }

        final Map<String, String> params = accessParams(accessToken);
        params.put("blog_id", blogId);
        return params;
    }

    // リクエストパラメータに値を加える
    protected static void addParam(final Map<String, String> params, final String paramKey, final String paramValue)
    {
        if (TextUtils.isEmpty(paramKey))
        {
            return;
        }

        // Only null values are skipped. An empty string value is still put into the map.
        if (paramValue == null)
        {
            return;
        }

        params.put(paramKey, paramValue);
    }

    // リクエストパラメータに値を加える（負の値は加えない）
    protected static void addIntParam(final Map<String, String> params, final String paramKey, final int paramValue)
    {
        if (TextUtils.isEmpty(paramKey))
        {
            return;
        }

        // A negative value means the parameter is left out. For example, -1 adds nothing, while 0
        // adds "0".
        if (paramValue < 0)
        {
            return;
        }

        params.put(paramKey, String.valueOf(paramValue));
    }

    // レスポンスをパースする。200以外の場合は空のレスポンスを生成する。
    private static ApiResponse buildResponse(int responseCode, String responseBody, Class response)
    {

        ApiResponse result;

        if ((responseCode == HttpURLConnection.HTTP_OK) && (responseBody != null))
        {
            try
            {
                final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

                // Any failure is caught and gives null, such as malformed JSON or a class that is
                // not an ApiResponse.
                result = (ApiResponse) gson.fromJson(responseBody, response);

            } catch (Exception e)
            {
                result = null;
            }

        } else
        {
            try
            {
                // デフォルトのインスタンスを作成する
                result = (ApiResponse) response.getConstructor().newInstance();

            } catch (InstantiationException e)
            {
                result = null;
            } catch (IllegalAccessException e)
            {
                result = null;
            } catch (InvocationTargetException e)
            {
                result = null;
            } catch (NoSuchMethodException e)
            {
                result = null;
            }
        }

        if (result != null)
        {
            result.responseCode = responseCode;
            // The timestamp is the device clock at parse time, in epoch milliseconds.
            result.timestamp = Calendar.getInstance().getTimeInMillis();
        }

        return result;

    }

    @Override
    public final String getUserAgent()
    {
        return "SolvolinBlog/2.6.0 (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.DISPLAY + ")";
    }


}
