/*
 * Base fragment for a pull-to-refresh ListView with an optional footer that shows either a loading
 * indicator or an end indicator, plus an empty-message view and an update banner. onCreateView
 * inflates the layout, wires the refresh, scroll and item listeners to this fragment, and stores
 * the views. The protected helpers depend on those stored views. Subclasses supply behaviour by
 * overriding onRefresh, onItemClick, onItemLongClick and hasFooter, and they call setEnded once
 * nothing more remains to load. The ended flag outlives a recreated view and decides which footer
 * indicator is shown.
 */
package jp.solvolin.blog.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jp.solvolin.blog.R;

/**
 * プルーダウン更新を行うAdapterViewを持ったフラグメントです<br>
 * とりあえずListViewのみに対応
 * 
 */
public class SwipeListFragment extends Fragment
		implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private static final String TAG = SwipeListFragment.class.getSimpleName();
	protected TextView emptyView;
	protected View updateView;
	protected View footerView;
	protected View loadingView;
	protected View endView;
	protected SwipeRefreshLayout swipeRefresh;
	protected ListView listView;
	
	/**
	 * Set only through setEnded; false keeps the loading indicator visible in the footer.
	 */
	boolean ended = false;
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
							 final ViewGroup container,
							 final Bundle savedInstanceState) {
		
		// The root is inflated without attaching, since the fragment framework attaches the
		// returned view.
		final FrameLayout fl = (FrameLayout) inflater.inflate(R.layout.fragment_swipe_update_list, container, false);
		
		// Footer
		footerView = getActivity().getLayoutInflater().inflate(R.layout.listitem_footer, null);
		// The footer and its indicators are inflated even when hasFooter is false, so updateFooter
		// always has views to change.
		loadingView = footerView.findViewById(R.id.imageView_contents_loading);
		endView = footerView.findViewById(R.id.imageView_contents_end);
		

		swipeRefresh = (SwipeRefreshLayout) fl.findViewById(R.id.swipeRefreshLayout);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorSchemeResources(R.color.swipe_refresh_color_1,
				R.color.swipe_refresh_color_2,
				R.color.swipe_refresh_color_3,
				R.color.swipe_refresh_color_4);
		
		listView = (ListView) fl.findViewById(R.id.listView_list);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setOnScrollListener(this);
		if (hasFooter()) {
			// The footer is added as not selectable, so it does not act as a list item. It is
			// added before any adapter is set, the order older platform versions require.
			listView.addFooterView(footerView, null, false);
		}
		
		updateView = fl.findViewById(R.id.textView_update_text);
		emptyView = (TextView) fl.findViewById(R.id.textView_empty_message);
		// The footer follows the ended flag, which a view recreated from the back stack keeps.
		updateFooter(ended);
		return fl;
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	private void updateFooter(final boolean ended) {
		// Exactly one of the two footer indicators is visible at any time.
		if (ended) {
			loadingView.setVisibility(View.GONE);
			endView.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.VISIBLE);
			endView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Like the other view helpers, this needs onCreateView to have run first, or the view fields
	 * are still null.
	 */
	protected final void setEnded(final boolean ended) {
		this.ended = ended;
		updateFooter(this.ended);
	}
	
	@Override
	public void onRefresh() {
		//サブクラスでオーバーライド
	}
	
	/**
	 * Last state reported by the list, starting as idle.
	 */
	private int scrollState = SCROLL_STATE_IDLE;
	
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
							final int position, final long id) {
		//サブクラスでオーバーライド
	}
	
	/**
	 * Returning false leaves the long click unconsumed.
	 */
	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, final View view,
								   final int position, final long id) {
		//サブクラスでオーバーライド
		return false;
	}
	
	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		// Holds the last reported state.
		this.scrollState = scrollState;
	}
	
	@Override
	public void onScroll(final AbsListView view,
						 final int firstVisibleItem,
						 final int visibleItemCount,
						 final int totalItemCount) {
	}
	
	protected final void setListAdapter(final ListAdapter adapter) {
		listView.setAdapter(adapter);
	}
	
	protected final void showUpdateView() {
		updateView.setVisibility(View.VISIBLE);
	}
	
	protected final void hideUpdateView() {
		updateView.setVisibility(View.GONE);
	}
	
	/**
	 * updateView is cast, so the layout view with this id must be a TextView.
	 */
	protected final void setUpdateText() {
		((TextView) updateView).setText(R.string.article_list_update_text);
	}
	
	protected final void setEmptyMessage(final int resId) {
		emptyView.setText(resId);
	}
	
	protected final void showEmptyView() {
		emptyView.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the list's layout space while the empty message is shown.
		listView.setVisibility(View.INVISIBLE);
	}
	
	protected final void hideEmptyView() {
		emptyView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Subclasses return false to keep the footer out of the list.
	 */
	protected boolean hasFooter() {
		return true;
	}
	
}
