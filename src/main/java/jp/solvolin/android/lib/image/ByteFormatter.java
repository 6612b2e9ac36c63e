/*
 * Formats a byte count as a two-decimal string in the largest 1024-based unit that is at least 1,
 * from Byte up to GB.
 */
package jp.solvolin.android.lib.image;

import java.text.DecimalFormat;

/**
 * Byte文字列フォーマッタ
 *
 */
public class ByteFormatter {

    private static final String TAG = "ByteFormatter";

    /**
     * バイトを適切な単位で表した文字列にフォーマットする
     * @param numBytes バイト
     * @return フォーマットされたバイト文字列
     */
    public static String formatSize(double numBytes)
    {
        double numKBytes = numBytes / 1024;
        double numMBytes = numBytes / 1048576;
        double numGBytes = numBytes / 1073741824;
        final DecimalFormat df = new DecimalFormat("0.00");

        String fileSize = "";

        // Units are tried from the largest down. For example, 1536 bytes gives "1.50 kB", and
        // 1048575 bytes is just under 1 MB, so it becomes "1024.00 kB".
        if (numGBytes >= 1) {
            fileSize = df.format(numGBytes).concat(" GB");
        } else if (numMBytes >= 1) {
            fileSize = df.format(numMBytes).concat(" MB");
        } else if (numKBytes >= 1) {
            fileSize = df.format(numKBytes).concat(" kB");
        } else {
            fileSize = df.format(numBytes).concat(" Byte");
        }

        return fileSize;
    }

}
