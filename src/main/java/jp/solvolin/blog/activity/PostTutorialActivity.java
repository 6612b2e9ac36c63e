/*
 * Shows a one-time post tutorial screen that its OK button closes. showIfNeeded starts it only
 * while the "show_post_tutorial" flag is false and then sets that flag, so later calls do nothing.
 */
package jp.solvolin.blog.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import jp.solvolin.blog.R;
import jp.solvolin.blog.datasets.PreferenceHelper;

public class PostTutorialActivity extends Activity {
    private static final String TAG = PostTutorialActivity.class.getSimpleName();

    /**
     * 自動的にチュートリアルを表示します。初めて呼び出すときのみ表示されます。
     * @param context コンテキスト
     */
    public static void showIfNeeded(final Context context) {
        // The flag is read from the "pref" preferences file; a missing flag counts as not shown.
        final SharedPreferences preferences = context.getSharedPreferences("pref", MODE_PRIVATE);
        final boolean shown = preferences.getBoolean("show_post_tutorial", false);
        if (!shown) {
            context.startActivity(new Intent(context, PostTutorialActivity.class));
            // The flag is set right after starting the activity, whether or not the user reaches
            // the OK button.
            PreferenceHelper.getEditor(context).putBoolean("show_post_tutorial", true).apply();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_post_result_tutorial);

        final Button buttonOK = (Button)findViewById(R.id.button_ok);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                finish();
            }
        });
    }
}
