// Stand-in for MultiStateView (a view library not served): a FrameLayout that shows the child of its state.
// Its children are, in order, the content, error, empty and loading views (a missing one shows nothing).
package com.kennyc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MultiStateView extends FrameLayout {
	public static final int VIEW_STATE_CONTENT = 0;
	public static final int VIEW_STATE_ERROR = 1;
	public static final int VIEW_STATE_EMPTY = 2;
	public static final int VIEW_STATE_LOADING = 3;

	private int viewState = VIEW_STATE_CONTENT;

	public MultiStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setViewState(viewState);
	}

	public View getView(int state) {
		// Chosen by child index; the library takes these views from its layout attributes instead.
		return state < getChildCount() ? getChildAt(state) : null;
	}

	public int getViewState() {
		return viewState;
	}

	public void setViewState(int state) {
		viewState = state;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == state ? View.VISIBLE : View.GONE);
		}
	}
}
