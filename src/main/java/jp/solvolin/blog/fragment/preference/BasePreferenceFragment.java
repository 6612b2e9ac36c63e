/*
 * Provides the shared base for the blog settings screens. onCreate reads the blog id from the
 * arguments and points the preference manager at that blog's BlogSettings store, so every
 * preference a subclass loads reads and writes there. While the fragment is resumed it listens for
 * changes. A change to one of six known keys builds a SettingsParams holding only that field and
 * runs a SettingsUpdateTask for the blog, then the subclass's refreshSummary redraws the
 * summaries. The activity is cast to PreferenceHost for navigation, and EditTextPreference items
 * open a custom dialog.
 */
package jp.solvolin.blog.fragment.preference;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import jp.solvolin.android.lib.view.EditTextPreferenceDialog;
import jp.solvolin.blog.R;
import jp.solvolin.blog.api.SettingsEditApi.SettingsParams;
import jp.solvolin.blog.apiwrapper.SettingsUpdateTask;
import jp.solvolin.blog.settings.BlogSettings;

public abstract class BasePreferenceFragment extends PreferenceFragmentCompat
implements SharedPreferences.OnSharedPreferenceChangeListener {

	@SuppressWarnings("unused")
	private static final String TAG = BasePreferenceFragment.class.getSimpleName();

	//**********************************************************************
	// Interface
	//**********************************************************************
	public interface PreferenceHost {
		/**
		 * navigateTo calls this with the next settings screen; the activity decides how to show
		 * it.
		 */
		void onNavigate(BasePreferenceFragment fragment);
	}
	
	enum ArgumentKey {
		BLOG_ID,
	}

	//**********************************************************************
	// Static
	//**********************************************************************
	private static final String PREFERENCE_DIALOG_FRAGMENT =
			"jp.solvolin.blog.fragment.setting.BasePreferenceFragment.DIALOG";

	/**
	 * Every subclass newInstance uses this, so the blog id is always stored under the key that
	 * onCreate reads back.
	 */
	protected static Bundle buildArguments(String blogId) {
		Bundle arguments = new Bundle();
		arguments.putString(ArgumentKey.BLOG_ID.toString(), blogId);

		return arguments;
	}

	//**********************************************************************
	// Field
	//**********************************************************************
	String blogId;
	private PreferenceHost host;
	/**
	 * Built lazily by getStore, once blogId is known.
	 */
	private BlogSettings store;

	//**********************************************************************
	// Override
	//**********************************************************************
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The activity must implement PreferenceHost, or this cast throws ClassCastException.
		host = (PreferenceHost) getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();

		if (arguments != null) {
			blogId = arguments.getString(ArgumentKey.BLOG_ID.toString());

			// This must happen before a subclass calls addPreferencesFromResource, which every
			// subclass does after super.onCreate. Otherwise the preferences would bind to the
			// default shared preferences file instead of this blog's store.
			getPreferenceManager().setSharedPreferencesName(getStore().getPreferencesName());
		}
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The listener is registered only between onResume and onPause, so only changes made while
		// the screen is in the foreground trigger updates.
		getPreferenceManager().getSharedPreferences()
		.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		getPreferenceManager().getSharedPreferences()
		.unregisterOnSharedPreferenceChangeListener(this);
	}

	protected abstract void refreshSummary();

	protected final android.support.v7.app.ActionBar getSupportActionBar() {
		return ((AppCompatActivity) getActivity())
				.getDelegate().getSupportActionBar();
	}

	/**
	 * Shows the stored text itself as the summary; a missing value gives a null summary. The key
	 * must name an EditTextPreference in the loaded XML, or the cast fails.
	 */
	protected final void updateTextSummary(int resId) {
		EditTextPreference pref = 
				(EditTextPreference) findPreference(getString(resId));

		pref.setSummary(
				getStore().getPreferences().getString(getString(resId), null));
	}
	
	/**
	 * Finds the stored value's position among the list's entry values and shows the entry label at
	 * that position. For example, a stored value found at index 2 shows entries[2]. A missing or
	 * unknown value gives index -1, which clears the summary.
	 */
	protected final void updateListSummary(int resId) {
		ListPreference pref = (ListPreference) 
				findPreference(getString(resId));
		
		final String selectedValue = 
				getStore().getPreferences().getString(getString(resId), null);

		int index = pref.findIndexOfValue(selectedValue);
		pref.setSummary(
				index >= 0 && index < pref.getEntries().length
				? pref.getEntries()[index].toString()
						: null);
	}
	
	/**
	 * Created at most once per fragment, using whatever blogId holds at the first call.
	 */
	private BlogSettings getStore() {
		if (store == null) {
			store = new BlogSettings(getActivity(), blogId);
		}
		return store;
	}
	
	protected final void navigateTo(BasePreferenceFragment fragment) {
		host.onNavigate(fragment);
	}

	//**********************************************************************
	// SharedPreferences
	//**********************************************************************
	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences,
			String key) {
		// A removed key fails this check, so no update is sent, but the summaries are still
		// refreshed below.
		if (preferences.contains(key)) {
			String value = 
					preferences.getString(key, "---");
			
			SettingsParams param;
			// Each branch sets just the one SettingsParams field that matches the changed key, so
			// one change sends one field.
			if (key.equals(getString(R.string.BlogPref_Key_Basic_BlogTitle))) {
				param = new SettingsParams();
				param.title = value;
			} else if (key.equals(getString(R.string.BlogPref_Key_Basic_Description))) {
				param = new SettingsParams();
				param.description = value;
			} else if (key.equals(getString(R.string.BlogPref_Key_Basic_Category))) {
				param = new SettingsParams();
				param.blogCategoryId = value;
			} else if (key.equals(getString(R.string.BlogPref_Key_Basic_Nickname))) {
				param = new SettingsParams();
				param.nickname = value;
			} else if (key.equals(getString(R.string.BlogPref_Key_Article_AcceptComment))) {
				param = new SettingsParams();
				param.acceptComment = value;
			} else if (key.equals(getString(R.string.BlogPref_Key_Article_AcceptTrackback))) {
				param = new SettingsParams();
				param.acceptTb = value;
			} else {
				// Any other key leads to no update task.
				param = null;
			}

			if (param != null) {
				SettingsUpdateTask task = new SettingsUpdateTask(getActivity());
				task.params = param;
				// The update is sent for this fragment's blog. Setting RESULT_OK then lets the
				// activity's caller see that a setting was sent.
				task.execute(blogId);
				
				getActivity().setResult(Activity.RESULT_OK);
			}
		}
		
		refreshSummary();
	}

	@Override
	public final void onDisplayPreferenceDialog(Preference preference) {
		// While a dialog is already showing under the shared tag, a second one is not opened, for
		// example on a quick double tap.
		if (getFragmentManager().findFragmentByTag(PREFERENCE_DIALOG_FRAGMENT) != null) {
			return;
		}
		
		if (preference instanceof EditTextPreference) {
			DialogFragment dialog = 
					EditTextPreferenceDialog.newInstance(preference.getKey());
			
			// Links the dialog to this fragment through the target-fragment mechanism, with
			// request code 0.
			dialog.setTargetFragment(this, 0);
			dialog.show(getFragmentManager(), PREFERENCE_DIALOG_FRAGMENT);
		} else {
			// List and other dialog preferences use the library's default dialog.
			super.onDisplayPreferenceDialog(preference);
		}
	}
	
}
