/*
 * Takes key=value pairs from the text after the first # in a string, with pairs separated by &. A
 * missing or empty fragment gives an empty map, never null.
 */
package jp.solvolin.android.lib.request;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class FragmentParams {

    private static final String TAG = "FragmentParams";

    private FragmentParams() {
    }

    /**
     * DeepLinkのfragmentのパラメータを展開する。
     * @param fragment フラグメント文字列
     * @return fragmentに含まれるパラメータ
     */
    public static Map<String, String> parseFragmentParams(String fragment) {
        Map<String, String> values = new HashMap<String, String>();
        if (TextUtils.isEmpty(fragment)) {
            return values;
        }

        String[] split_input = fragment.split("#");
        if (split_input == null) {
            return values;
        }
        if (split_input.length < 2) {
            return values;
        }

        // Only the text between the first and second # is used, so "x#a=1&b=2#c=3" yields {a=1,
        // b=2}.
        fragment = split_input[1];

        String[] params = fragment.split("&");
        if (split_input.length <= 0) {
            return values;
        }
        for (String str : params) {
            String[] s_keyvalue = str.split("=");
            // Entries without exactly two parts are dropped, so "a", "a=" and "a=b=c" are skipped;
            // a repeated key keeps its last value.
            if (s_keyvalue.length == 2) {
                values.put(s_keyvalue[0], s_keyvalue[1]);
            }
        }

        return values;
    }

}
