/*
 * Static helpers for files: deleting a file tree, copying an InputStream into a file, and reading
 * a whole file into a byte array. Each method reports failure through its return value (false or
 * null) rather than by throwing. Each one closes the file streams it opens, but the caller's
 * InputStream in writeStreamToFile is read to its end and left open.
 */
package jp.solvolin.android.lib.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ファイルユーティリティ
 *
 */
public final class FileUtils {

    /**
     * ディレクトリ削除
     * @param fileOrDirectory 削除対象のファイルまたはディレクトリ
     * @return 削除に成功したらtrue
     */
    public static boolean deleteRecursive(File fileOrDirectory) {

        // Children are deleted depth-first before the directory itself, because File.delete fails
        // on a non-empty directory. The first child that fails stops the walk and returns false,
        // leaving the remaining entries in place.
        if (fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list()) {
                if (!deleteRecursive(new File(fileOrDirectory, child))) {
                    return false;
                }
            }
        }
        return fileOrDirectory.delete();
    }

    /**
     * InputStreamをファイルに書き出す
     * @param src インプットストリーム
     * @param dst 出力先ファイル
     * @return 結果
     */
    public static boolean writeStreamToFile(InputStream src, File dst) {

        final int BUFFER_SIZE = 1024;
        byte[] buff = new byte[BUFFER_SIZE];
        int n = 0;

        boolean result = false;

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(dst);
            // read returns -1 at the end of the stream; a read of 0 bytes writes nothing and the
            // loop goes on.
            while ((n = src.read(buff)) >= 0) {
                fos.write(buff, 0, n);
            }
            result = true;
        } catch (IOException e) {
            result = false;
        } finally {
            if (fos != null) try {
                fos.close();
            } catch (IOException e) {}
        }
        return result;
    }

    /**
     * ファイルの内容をバイト配列で読み込む。
     * 読み込みに失敗した場合は null を返す。
     * @param file 読み込むファイル
     * @return ファイルの内容
     */
    public static byte[] readFileBytes(File file) {
        byte[] bytes = new byte[1];

        FileInputStream in = null;
        ByteArrayOutputStream byteOut = null;

        try {
            in = new FileInputStream(file);
            byteOut = new ByteArrayOutputStream();
            // Reads one byte per call. An empty file yields an empty array, not null.
            while (in.read(bytes) > 0) {
                byteOut.write(bytes);
            }
            return byteOut.toByteArray();
        } catch (FileNotFoundException fne) {
        } catch (IOException ioe) {
        } finally {
            try {
                if (byteOut != null)
                    byteOut.close();
            } catch (IOException e) {
            }
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
            }
        }
        // Reached only when opening or reading threw, since the try block returns on success.
        return null;
    }
}
