/*
 * Top-level settings screen for a blog. It shows disk usage with a progress bar, enables or
 * disables the editable group, and routes item clicks to the basic and article sub-screens, the
 * category editor activity or web pages. onStart reloads the blog's BlogInfo and refreshes, so
 * usage matches the stored data each time the screen becomes visible. The activity must implement
 * both RefreshRequester, for the refresh menu item, and the base PreferenceHost.
 */
package jp.solvolin.blog.fragment.preference;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import jp.solvolin.android.lib.image.ByteFormatter;
import jp.solvolin.android.lib.util.IntentHelper;
import jp.solvolin.android.lib.view.ProgressPreference;
import jp.solvolin.blog.R;
import jp.solvolin.blog.activity.CategoryEditActivity;
import jp.solvolin.blog.api.ApiUrls;
import jp.solvolin.blog.datasets.BlogInfo;

public class BlogPreferenceFragment extends BasePreferenceFragment {

	@SuppressWarnings("unused")
	public static final String TAG = 
			BlogPreferenceFragment.class.getSimpleName();
	
	public interface RefreshRequester {
		void onRefresh();
	}

	//**********************************************************************
	// Static
	//**********************************************************************
	public static BlogPreferenceFragment newInstance(String blogId) {
		BlogPreferenceFragment fragment = new BlogPreferenceFragment();
		Bundle arguments = buildArguments(blogId);
		fragment.setArguments(arguments);
		return fragment;
	}
	
	//**********************************************************************
	// Field
	//**********************************************************************
	private RefreshRequester host;
	private BlogInfo dataSet;
	/**
	 * Starts true. Even when it is true, the group is disabled for shared blogs.
	 */
	private boolean groupEnabled = true;

	
	//**********************************************************************
	// Override
	//**********************************************************************
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		host = (RefreshRequester) getActivity();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preference_blog);
		
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// refreshSummary and the disk-usage click listener both read this, so it must hold this
		// blog's data before either runs.
		dataSet = 
				BlogInfo.findByBlogId(blogId);

		refreshSummary();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.BlogPref_Title);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.blogsettings, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.BlogSettings_Menu_Refresh:
			// Hands the refresh off to the activity.
			host.onRefresh();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected final void refreshSummary() {
		updateDiskUsage();
		updateGroupState();
	}
	
	private void updateDiskUsage() {
		// Divides in floating point, then truncates. For example, 150 of 1000 gives 15, and 999 of
		// 1000 gives 99, not 100.
		int percent =
				(int) (dataSet.totalUploadSize * 100.0 / dataSet.uploadLimitSize);

		ProgressPreference diskUsagePref = (ProgressPreference)
				findPreference(getString(R.string.BlogPref_Key_DiskUsage));
		
		if (diskUsagePref != null) {
			diskUsagePref.setSummary(
					getString(R.string.BlogPref_String_DiskUsage_Summary,
							ByteFormatter.formatSize(dataSet.totalUploadSize),
							ByteFormatter.formatSize(dataSet.uploadLimitSize),
							percent + "%"));
			
			diskUsagePref.setProgress(percent);

			// A new listener is set on every refresh and replaces the previous one.
			diskUsagePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public final boolean onPreferenceClick(Preference preference) {
					// Opens the storage upgrade page only when the upgrade flag equals 1 and the
					// blog is not shared. Returning false leaves the default click handling in
					// place.
					boolean upgradable =
							dataSet.enableStorageUpgrade == 1;

					if (upgradable && !dataSet.isShared()) {
						IntentHelper.viewUrl(getActivity(), 
								ApiUrls.buildSwitchUrl(
										ApiUrls.STORAGE_UPGRADE_URL, blogId));
					}

					return false;
				}
			});
		}
	}
	
	private void updateGroupState() {
		Preference preference = 
				findPreference(getString(R.string.BlogPref_Key_BlogPreferenceGroup));

		if (preference != null) {
			// The group is enabled only when the flag is true and the blog is not shared.
			preference.setEnabled(groupEnabled && !dataSet.isShared());
		}
	}

	@Override
	public final boolean onPreferenceTreeClick(Preference preference) {
		// Handles the four navigation keys here and returns true so they are consumed; every other
		// key goes to the default handling.
		if (getString(R.string.BlogPref_Key_Basic).equals(preference.getKey())) {
			navigateTo(BasicPreferenceFragment.newInstance(blogId));
			return true;
		} else if (getString(R.string.BlogPref_Key_Article).equals(preference.getKey())) {
			navigateTo(ArticlePreferenceFragment.newInstance(blogId));
			return true;
		} else if (getString(R.string.BlogPref_Key_Category).equals(preference.getKey())) {
			Intent intent = CategoryEditActivity.createIntent(getActivity(), blogId);
			startActivity(intent);
			
			// Zero animation resources make the category editor appear without a transition.
			getActivity().overridePendingTransition(0, 0);
			
			return true;
		} else if (getString(R.string.BlogPref_Key_Social).equals(preference.getKey())) {
			IntentHelper.viewUrl(getActivity(), 
					ApiUrls.buildSwitchUrl(ApiUrls.SERVICE_EDIT_URL, blogId));
			
			return true;
		}
		
		return super.onPreferenceTreeClick(preference);
	}
	
	/**
	 * If the fragment is not added yet, only the flag is stored, and the next onStart applies it
	 * through refreshSummary.
	 */
	public final void setGroupEnabled(boolean enabled) {
		groupEnabled = enabled;

		if (isAdded()) {
			refreshSummary();
		}
	}

}
