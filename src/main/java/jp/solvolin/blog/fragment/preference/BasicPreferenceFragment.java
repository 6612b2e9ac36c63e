/*
 * Shows the basic settings screen: blog title, description, category and nickname. The activity
 * must implement CategoryProvider. Each refreshSummary first rebuilds the category list from the
 * provider, then refreshes the four summaries, so the category summary can turn the stored id into
 * a name. onViewCreated calls refreshSummary once, and the base class calls it after every
 * preference change.
 */
package jp.solvolin.blog.fragment.preference;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.view.View;

import java.util.List;

import jp.solvolin.blog.R;
import jp.solvolin.blog.api.BlogSettingsResponse.BlogCategory;

public class BasicPreferenceFragment extends BasePreferenceFragment {

	@SuppressWarnings("unused")
	private static final String TAG = BasicPreferenceFragment.class.getSimpleName();

	//**********************************************************************
	// Interface
	//**********************************************************************
	public interface CategoryProvider {
		List<BlogCategory> getCategories();
	}

	//**********************************************************************
	// Static
	//**********************************************************************
	public static BasicPreferenceFragment newInstance(String blogId) {
		BasicPreferenceFragment fragment = new BasicPreferenceFragment();
		Bundle arguments = buildArguments(blogId);
		fragment.setArguments(arguments);
		return fragment;
	}

	//**********************************************************************
	// Field
	//**********************************************************************
	private CategoryProvider host;

    @Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement CategoryProvider.
		host = (CategoryProvider) getActivity();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preference_basic);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.BlogPref_String_Basic_Title);
		}

		refreshSummary();
	}

	@Override
	protected final void refreshSummary() {
		// This must run before the category summary update, which looks up the stored id among the
		// entry values set here.
		populateCategories();
		updateTextSummary(R.string.BlogPref_Key_Basic_BlogTitle);
		updateTextSummary(R.string.BlogPref_Key_Basic_Description);
		updateListSummary(R.string.BlogPref_Key_Basic_Category);
		updateTextSummary(R.string.BlogPref_Key_Basic_Nickname);
	}

	private void populateCategories() {
		List<BlogCategory> categories = host.getCategories();
		
		// A null list leaves the list preference with the entries it already has.
		if (categories == null) {
			return;
		}

		String keyCategory = getString(R.string.BlogPref_Key_Basic_Category);
		ListPreference categoryPref = (ListPreference) 
				findPreference(
						keyCategory);
		
		// These are parallel arrays: index i holds the shown name and the stored id. For example,
		// a category with id "7" and name "Travel" stores "7" and displays "Travel".
		String[] categoryEntries = new String[categories.size()];
		String[] categoryEntryValues = new String[categories.size()];

		for (int i = 0; i < categories.size(); i++) {
			categoryEntries[i] = categories.get(i).name;
			categoryEntryValues[i] = categories.get(i).id;
		}
		
		categoryPref.setEntries(categoryEntries);
		categoryPref.setEntryValues(categoryEntryValues);
	}

}
