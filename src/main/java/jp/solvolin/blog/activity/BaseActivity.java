/*
 * Every activity extending this class sets its recent-tasks entry on Lollipop and later, where
 * setTaskDescription exists. The entry uses the app_name title, the ic_recents icon and the
 * theme's colorPrimary. Subclasses must call super.onCreate for this to happen.
 */
package jp.solvolin.blog.activity;

import android.app.ActivityManager;
import android.content.res.Resources.Theme;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;

import jp.solvolin.blog.R;

/**
 * タスク情報(タイトル・アイコン・色)を設定する基底Activity
 */
public abstract class BaseActivity extends com.trello.rxlifecycle.components.support.RxAppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			String title = getString(R.string.app_name);
			Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_recents);
			TypedValue typedValue = new TypedValue();
			Theme theme = getTheme();
			// With resolveRefs set to true, any reference is followed to its end, so
			// typedValue.data holds the final color value rather than a resource reference.
			theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
			int colorPrimary = typedValue.data;
			setTaskDescription(new ActivityManager.TaskDescription(title, icon, colorPrimary));
			icon.recycle();
		}
	}

}
