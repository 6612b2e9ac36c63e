/*
 * Uploads a local file by reading all of its bytes, Base64-encoding them and POSTing them
 * form-encoded, with the file name used as both filename and title. A missing file, a null read
 * result or zero bytes make uploadFile return null before any request is built. Callers must
 * therefore handle null as well as an error reply.
 */
package jp.solvolin.blog.api;

import android.util.Base64;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.solvolin.android.lib.file.FileUtils;

// ファイルアップロードリクエスト。blog.solvolin.jp専用。
public class FileUploadRequest extends ApiClient<UploadResponse>
{
    private final static String TAG = "FileUploadRequest";

    public final UploadResponse uploadFile(final String accessToken, final String blogId, final File file)
    {
        if (!file.exists())
        {
            return null;
        }

        final String fileName = file.getName();
        final String title = file.getName();

        if (!file.exists())
        {
            return null;
        }

        byte[] media = FileUtils.readFileBytes(file);
        if (media == null)
        {
            return null;
        }

        if (media.length <= 0)
        {
            return null;
        }

        // Base64.DEFAULT inserts line breaks into the encoded text, and that text is sent as the
        // media parameter.
        final String base64Media = Base64.encodeToString(media, Base64.DEFAULT);

        final Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");// フォーム投稿時のContent-Type

        Map<String, String> params = blogParams(accessToken, blogId);
        addParam(params, "filename", fileName);
        addParam(params, "title", title);
        addParam(params, "media", base64Media);

        return request("https://blog.solvolin.jp/api/v1/upload/new", HttpMethod.POST, headers, params, UploadResponse.class);
    }

}
