/*
 * Resizes one image Uri on the AsyncTask background thread into the app's private files/draft
 * directory, or into a per-draft subfolder. The task result is whatever ImageResizer.resizeToFile
 * returns. The name handed to the resizer is the current time formatted as yyyyMMddHHmmssSSS, a
 * 17-digit string.
 */
package jp.solvolin.blog.util;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.util.Calendar;

import jp.solvolin.android.lib.image.DateFormatter;
import jp.solvolin.android.lib.image.ImageResizer;

/**
 * 画像をリサイズして files/draft 以下に保存するタスク。
 */
public class DraftImageResizeTask extends AsyncTask<Uri, Void, String> {
    private static final String TAG = "DraftImageResizeTask";

    /**
     * Set once in the private constructor after the fallback, so it is always positive.
     */
    private final int maxSize;
    private Context context;
    private String draftName;

    // 使わない
    @Deprecated
    private DraftImageResizeTask(Context context, int maxSize) {
        this.context = context;
        // A maxSize of zero or less falls back to 1920.
        if (maxSize > 0) {
            this.maxSize = maxSize;
        } else {
            this.maxSize = 1920;
        }
    }

    /**
     * The public constructor; maxSize passes through the same fallback as the private one, so 0
     * becomes 1920, and draftName then selects the subfolder.
     */
    public DraftImageResizeTask(Context context, int maxSize, String draftName) {
        this(context, maxSize);
        this.draftName = draftName;
    }

    /**
     * Only params[0] is resized; extra Uris passed to execute are ignored, and an empty array
     * throws ArrayIndexOutOfBoundsException.
     */
    @Override
    protected String doInBackground(Uri... params) {
        // リサイズ
        Uri resourceUri = params[0];
        File destDir;
        // A null or empty draftName saves directly under files/draft. Otherwise a per-draft
        // subfolder is used.
        if (TextUtils.isEmpty(draftName)) {
            destDir = new File(context.getFilesDir().getPath() + "/draft");
        } else {
            destDir = new File(context.getFilesDir().getPath() + "/draft/" + draftName);
        }
        // The directory is created with its parents before the resizer writes into it.
        if (!destDir.exists()) destDir.mkdirs();

        // Two resizes within the same millisecond into the same folder receive the same 17-digit
        // name.
        return ImageResizer.resizeToFile(context, resourceUri, maxSize, destDir,
                DateFormatter.formatDate("yyyyMMddHHmmssSSS", Calendar.getInstance().getTimeInMillis()));
    }
}
