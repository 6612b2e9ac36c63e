/*
 * A preference row that shows a ProgressBar in its widget area, keeping max and progress in fields
 * and pushing them to the bar each time the row is bound. Each setter calls notifyChanged so the
 * row is rebound and onBindViewHolder applies the new values.
 */
package jp.solvolin.android.lib.view;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import jp.solvolin.blog.R;

public class ProgressPreference extends Preference {

	private static final String TAG = "ProgressPreference";
	private int mMax;
	private int mProgress;

	public ProgressPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setWidgetLayoutResource(R.layout.prefs_progress);
	}

	public ProgressPreference(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.preferenceStyle);
	}

	public ProgressPreference(Context context) {
		this(context, null);
	}

	public void setMax(int max) {
		mMax = max;
		notifyChanged();
	}

	public int getMax() {
		return mMax;
	}

	public void setProgress(int progress) {
		mProgress = progress;

		notifyChanged();
	}
	
	public int getProgress() {
		return mProgress;
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);

		ProgressBar progressBar = (ProgressBar) holder.findViewById(R.id.progressBar);
		if (progressBar != null) {
			// A max of 0, including the unset default, is shown as 100, so setProgress alone works
			// as a percentage.
			progressBar.setMax(mMax == 0 ? 100 : mMax);
			progressBar.setProgress(mProgress == 0 ? 0 : mProgress);
		}
	}

}
