/*
 * Shows the article settings screen for one blog. newInstance stores the blog id in the arguments,
 * and onCreate loads the article preference XML after the base setup. onViewCreated sets the
 * action bar title and fills in the accept-comment list summary. refreshSummary repeats that
 * summary update, and the base class calls it after each preference change.
 */
package jp.solvolin.blog.fragment.preference;

import android.os.Bundle;
import android.view.View;

import jp.solvolin.blog.R;

public class ArticlePreferenceFragment extends BasePreferenceFragment {

	@SuppressWarnings("unused")
	private static final String TAG = ArticlePreferenceFragment.class.getSimpleName();

	//**********************************************************************
	// Static
	//**********************************************************************
	public static ArticlePreferenceFragment newInstance(String blogId) {
		ArticlePreferenceFragment fragment = new ArticlePreferenceFragment();
		Bundle arguments = buildArguments(blogId);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The base onCreate has to run first, because it points the preference manager at this
		// blog's preferences file before this XML is bound.
		addPreferencesFromResource(R.xml.preference_article);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(
					R.string.BlogPref_String_Article_Title);
		}
		
		updateListSummary(R.string.BlogPref_Key_Article_AcceptComment);
	}

	@Override
	protected final void refreshSummary() {
		updateListSummary(R.string.BlogPref_Key_Article_AcceptComment);
	}

}
