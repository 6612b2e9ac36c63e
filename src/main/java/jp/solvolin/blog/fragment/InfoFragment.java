/*
 * Loads app info and notices through InfoNoticeLoader and shows one headline inside the
 * MultiStateView root. It shows loading while fetching and an error on a null result or loader
 * reset. It shows empty when both lists are empty, and otherwise the first notice, or the first
 * info item if there are no notices. The headline scrolls as a marquee, and tapping it opens the
 * item's page URL; tapping the error text loads again.
 */
package jp.solvolin.blog.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kennyc.view.MultiStateView;

import jp.solvolin.android.lib.image.LoaderHelper;
import jp.solvolin.android.lib.util.IntentHelper;
import jp.solvolin.blog.R;
import jp.solvolin.blog.api.InfoNoticeResponse;
import jp.solvolin.blog.apiwrapper.InfoNoticeLoader;

/**
 * <pre>
 * アプリ情報表示のフラグメント
 * </pre>
 */
public class InfoFragment extends Fragment {
	
	private static final String TAG = "InfoFragment";
	
	MultiStateView stateView;
	
	private LinearLayout infoLayout;
	
	TextView subjectView;
	
	/** 再取得ボタン */
	private TextView errorView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_info, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// 要素
		View view = getView();
		if (view != null) {
			// The layout's root view must be the MultiStateView itself, since it is cast directly.
			stateView = (MultiStateView) view;
			infoLayout = (LinearLayout) view.findViewById(R.id.InfoFragment_LinearLayout);
			subjectView = (TextView) view.findViewById(R.id.InfoFragment_TextView_Subject);
			errorView = (TextView) view.findViewById(R.id.StateFrame_Error_TextView);
			
			// エラー時のタップで再取得する
			errorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the error text repeats the whole load, starting with the loading
					// state.
					loadInfo();
				}
			});
		}
		// 情報を取得する
		loadInfo();
	}
	
	final void loadInfo() {
		// 読み込み中
		stateView.setViewState(MultiStateView.VIEW_STATE_LOADING);
		// The loading state is set before the loader is started through LoaderHelper.
		LoaderHelper.initOrRestartLoader(loaderCallbacks, getLoaderManager());
	}
	
	/**
	 * ローダコールバック
	 */
	private LoaderManager.LoaderCallbacks<InfoNoticeResponse> loaderCallbacks = new LoaderManager.LoaderCallbacks<InfoNoticeResponse>() {
		@Override
		public final void onLoadFinished(Loader<InfoNoticeResponse> loader, InfoNoticeResponse result) {
			// A null result is shown as an error, leaving the error text available for a retry.
			if (result == null) {
				// システムエラー
				stateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
				return;
			}
			InfoNoticeResponse.InfoNoticeBody body = result.body;
			// With both lists empty, the tap handler is removed so a link from an earlier load
			// cannot stay active.
			if (body.infoList.size() + body.noticeList.size() == 0) {
				// データなし
				stateView.setViewState(MultiStateView.VIEW_STATE_EMPTY);
				stateView.setOnClickListener(null);
				return;
			}
			
			// お知らせが存在する場合はお知らせを優先的に表示する
			stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
			
			InfoNoticeResponse.InfoItem infoItem = null;
			// Notices take priority, and only the first item of the chosen list is shown.
			if (body.noticeList.size() > 0) {
				infoItem = body.noticeList.get(0);
			} else {
				infoItem = body.infoList.get(0);
			}
			
			// 詳細画面へのリンクを用意する
			final InfoNoticeResponse.InfoItem item = infoItem;
			
			// タイトルをマーキー表示する
			subjectView.setText(infoItem.subject);
			subjectView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			subjectView.setSingleLine(true);
			// A repeat limit of -1 keeps the marquee scrolling without end, and the view must be
			// selected for the marquee to run.
			subjectView.setMarqueeRepeatLimit(-1);
			subjectView.setSelected(true);
			
			// The final copy of the chosen item lets the click handler open its page URL.
			stateView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IntentHelper.viewUrl(getActivity(), item.pageUrl);
				}
			});
		}
		
		@Override
		public final Loader<InfoNoticeResponse> onCreateLoader(int id, Bundle args) {
			return new InfoNoticeLoader(getActivity());
		}
		
		// A reset loader leaves the view in the error state.
		@Override
		public final void onLoaderReset(Loader<InfoNoticeResponse> loader) {
			// エラー
			stateView.setViewState(MultiStateView.VIEW_STATE_ERROR);
		}
	};
}
