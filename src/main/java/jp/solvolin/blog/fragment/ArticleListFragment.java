/*
 * Shows one blog's articles from the local Article table through a CursorLoader filtered by blog
 * id, and keeps that table filled with ArticleSyncTask: a full refresh on start and on
 * pull-to-refresh, and next-page loads when the list is scrolled to its end. The shared loading
 * and ended flags stop a new page request while one is running or once a short page has come back.
 * A support action mode lets the user tick articles into selectedIds, which the adapter reads to
 * draw check marks. A confirmation dialog then starts DeleteArticlesTask, with progress tracked
 * through DeleteStatusNotifier so the dialog can be shown again after onResume. The task is
 * cancelled in onPause. A broadcast sent when a post completes shows the update banner and reloads
 * if the list is empty.
 */
package jp.solvolin.blog.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.content.ContentProvider;

import java.util.ArrayList;
import java.util.List;

import jp.solvolin.blog.R;
import jp.solvolin.blog.apiwrapper.ArticleSyncTask;
import jp.solvolin.blog.apiwrapper.DeleteArticlesTask;
import jp.solvolin.blog.apiwrapper.DeleteStatusNotifier;
import jp.solvolin.blog.datasets.Article;
import jp.solvolin.blog.fragment.dialog.AlertDialogFragment;
import jp.solvolin.blog.fragment.dialog.ProgressDialogFragment;

public class ArticleListFragment extends SwipeListFragment
		implements LoaderManager.LoaderCallbacks<Cursor>,
		           AlertDialogFragment.ButtonListener,
		           ProgressDialogFragment.CancelListener {

	/**
	 * Declared here but not read anywhere in this class.
	 */
	private static final String TAG = ArticleListFragment.class.getSimpleName();

	public interface ArticleListener {
		void onArticleClick(String blogId, String articleId);
	}

	/**
	 * Set in onAttach from the host activity; it receives clicks on articles when the action mode
	 * is off.
	 */
	private ArticleListener listener;
	        /**
	         * True while an ArticleSyncTask started by refreshArticles or onScroll is running;
	         * onScroll will not start another page load while it is set.
	         */
	        boolean         loading = false;

	ArticleCursorAdapter adapter;
	private String       blogId;
	/**
	 * Holds the running delete so cancelDelete can stop it. It is null when no delete is running
	 * and is cleared again in the task's onResult.
	 */
	DeleteArticlesTask   deleteTask;

	/**
	 * Created lazily by showProgress with dialog id 0, which is the id onCancelled checks for.
	 */
	private ProgressDialogFragment progressDialog;
	// 削除確認用ダイアログ
	private AlertDialogFragment    confirmDialog;
	// on action selected ids (delete等実行用)
	List<String> selectedIds = new ArrayList<String>();

	/**
	 * Non-null only between startActionMode and onDestroyActionMode; isInActionMode tests this
	 * field.
	 */
	private ActionMode actionMode;

	// 削除処理の終了時にprogress dialogを閉じる
	private DeleteStatusNotifier.Listener apiListener = new DeleteStatusNotifier.Listener() {
		@Override
		public final void onComplete() {
			// Runs when DeleteStatusNotifier reports the delete finished, including when this
			// fragment registered after a delete was already running.
			hideProgress();
		}
	};



	public static ArticleListFragment newInstance(String id) {
		// The blog id is stored under "blogId", the key onCreateView reads back; a fragment built
		// without it fails there.
		ArticleListFragment f = new ArticleListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("blogId", id);
		f.setArguments(bundle);
		return f;
	}


	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// The host activity must implement ArticleListener, or attaching throws ClassCastException
		// before any click can reach a null listener.
		if (!(activity instanceof ArticleListener)) {
			throw new ClassCastException(activity
					+ "must implement ArticleListFragment.IListener");
		}
		listener = (ArticleListener) activity;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so onCreateOptionsMenu is called and the select item from R.menu.article_edit
		// appears.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// ArticleList画面はblogIdの指定が必須
		final Bundle arguments = getArguments();
		if (arguments != null) {
			blogId = arguments.getString("blogId");
		}
		// Both a missing bundle and an empty string end here, so blogId is non-empty for every
		// later query, sync and delete.
		if (TextUtils.isEmpty(blogId)) {
			throw new IllegalArgumentException("need blog id");
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setUpdateText();
		// The adapter starts with no cursor; rows arrive when the loader with id 0 calls
		// onLoadFinished.
		adapter = new ArticleCursorAdapter(getActivity());
		listView.setAdapter(adapter);
		getLoaderManager().initLoader(0, null, this);

		// showError is false, so a failed first sync shows no toast.
		refreshArticles(false);

		// 表示するアイテムが無い場合に表示するメッセージ
		setEmptyMessage(R.string.article_list_empty_message);
	}

	@Override
	public void onResume() {
		super.onResume();
		// delete中の場合progress dialogを表示する
		if (DeleteStatusNotifier.register(apiListener)) {
			showProgress();
		}
		// 記事投稿完了の報告
		final IntentFilter filter = new IntentFilter();
		filter.addAction("jp.solvolin.blog.action.POST_COMPLETE");
		// Registered here and unregistered in onPause, so the receiver is only active while the
		// fragment is resumed.
		getActivity().registerReceiver(postCompleteReceiver, filter);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 他の画面に遷移する場合処理をキャンセル(disposed)
		cancelDelete();

		// Dismissing here also drops the dialog reference, so the next showProgress builds a new
		// dialog.
		hideProgress();
		if (confirmDialog != null) {
			confirmDialog.dismiss();
			confirmDialog = null;
		}
		// Matches the registerReceiver call in onResume; the two calls must stay paired.
		getActivity().unregisterReceiver(postCompleteReceiver);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		// Its only handled item is action_select, which onOptionsItemSelected turns into the
		// action mode.
		inflater.inflate(R.menu.article_edit, menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_select:
				// Returns false, not the superclass result, when the mode is already active or
				// there is no activity.
				return startActionMode();
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A missing "result" extra falls back to 4. Since that is not 0, such a broadcast is ignored,
	 * as is any non-zero result.
	 */
	private BroadcastReceiver postCompleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// 記事の投稿が正常終了した場合, あげてもらったデータを表示する
			if ("jp.solvolin.blog.action.POST_COMPLETE".equals(intent.getAction())
					&& intent.getIntExtra("result", 4) == 0) {
				showUpdateView();

				// no result
				if (adapter != null) {
					Cursor c = adapter.getCursor();
					if (c != null && c.getCount() <= 0) {
						// The list is reloaded from the server only when the current cursor holds
						// no rows; a non-empty list just gets the update banner.
						refreshArticles(false);
					}
				}
			}
		}
	};

	@Override
	public final Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		// Selects only this blog's articles, newest createstamp first; the loader reruns the query
		// when the provider reports a change.
		return new CursorLoader(getActivity(),
					ContentProvider.createUri(Article.class, null),
					null,
					"blog_id=?",
					new String[]{ blogId },
					"createstamp DESC");
	}

	@Override
	public final void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
		// swapCursor, unlike changeCursor, does not close the old cursor, which the CursorLoader
		// owns.
		adapter.swapCursor(data);
		if (data != null && data.getCount() > 0) {
			hideEmptyView();
		} else {
			showEmptyView();
		}
	}

	@Override
	public final void onLoaderReset(final Loader<Cursor> loader) {
		// Drops the adapter's hold on the cursor the loader is about to release.
		adapter.swapCursor(null);
		showEmptyView();
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final Object tag = view.getTag();
		// Rows without an ArticleViewHolder tag (views not made by newView) are ignored.
		if (tag == null) {
			return;
		}
		if (tag instanceof ArticleViewHolder) {
			final ArticleViewHolder holder = (ArticleViewHolder) tag;

			// 削除メニューが表示されている場合, 選択中に細工
			if (isInActionMode()) {
				final String articleId = holder.articleId;
				// Tapping in selection mode toggles the id. For example, tapping the same article
				// twice leaves it unselected, and the title count goes 1 then 0.
				if (selectedIds.contains(articleId)) {
					selectedIds.remove(articleId);
				} else {
					selectedIds.add(articleId);
				}
				refreshActionMode();
				// bindView reads selectedIds to show or hide the check mark, so the visible rows
				// must be rebound.
				adapter.notifyDataSetChanged();
			} else {
				listener.onArticleClick(blogId, holder.articleId);
			}
		}
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// 既にlongタッチにより複数選択モードになっている, または通常モードの場合, 選択モードに移行
		if(isInActionMode()) {
			// Returning false lets a long press in selection mode fall through; the tap handler
			// then toggles the row.
			return false;
		}

		final Object tag = view.getTag();
		if (tag == null) {
			return false;
		}
		if (tag instanceof ArticleViewHolder) {
			// 記事選択モード移行
			startActionMode();

			final String articleId = ((ArticleViewHolder) tag).articleId;
			// The id is added after startActionMode, and refreshActionMode then sets the title
			// from the new count, for example "1".
			selectedIds.add(articleId);

			refreshActionMode();
			adapter.notifyDataSetChanged();
			// Returning true consumes the long press.
			return true;
		}
		return false;
	}

	@Override
	public final void onRefresh() {
		// update
		refreshArticles(true);
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		super.onScrollStateChanged(view, scrollState);
	}

	/***********************************************************************
	 * article update
	 */
	private void refreshArticles(final boolean showError) {
		// Clearing ended before the sync lets onScroll page again after a refresh that follows a
		// short last page.
		loading = true;
		setEnded(false);

		hideUpdateView();
		new ArticleSyncTask(getActivity()) {
			@Override
			protected final void onPreExecute() {
				// Swipe is disabled while the sync runs so a second pull cannot start a refresh on
				// top of this one.
				swipeRefresh.setEnabled(false);
				swipeRefresh.setRefreshing(true);
			}
			@Override
			protected final void onPostExecute(final Integer count) {
				super.onPostExecute(count);

				loading = false;
				swipeRefresh.setEnabled(true);
				swipeRefresh.setRefreshing(false);

				// Any count below 10 marks the list ended. For example, 7 new articles, or -1 on
				// failure, stops onScroll from asking for more.
				if (count < 10) {
					setEnded(true);
				}

				// 前回処理の続きの場合update失敗時にtoastは出さない(pagination時にtoast禁止)
				if (showError && count < 0) {
					// appContext is used here rather than the activity, since the activity may be
					// gone by the time the task finishes.
					Toast.makeText(appContext, R.string.General_Error_Update, Toast.LENGTH_LONG).show();
				}
			}
		}
		.refresh(blogId);
	}


	/***********************************************************************
	 * article delete
	 */
	// 実行中の削除処理をキャンセルする
	private void cancelDelete() {
		if (deleteTask != null) {
			// After cancel the reference is dropped, so repeated onPause calls do nothing more.
			deleteTask.cancel();
			deleteTask = null;
		}
	}

	final void showProgress() {
		if (progressDialog == null) {
			// Dialog id 0 ties cancellation back to onCancelled; the last argument is passed
			// through as true.
			progressDialog = ProgressDialogFragment.newInstance(0, null, true);
		}
		// Called both from onResume and from the delete task's onPreExecute, with the same
		// "progress" tag each time.
		progressDialog.show(getChildFragmentManager(), "progress");
	}

	final void hideProgress() {
		if (progressDialog != null) {
			// Safe to call repeatedly: the second call finds progressDialog already null.
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Stops the delete task when the progress dialog is cancelled.
	 */
	@Override
	public final void onCancelled(int dialogId) {
		// Only id 0, the progress dialog from showProgress, cancels the delete.
		if (dialogId == 0) {
			cancelDelete();
		}
	}

	@Override
	public final void onButtonClick(final int dialogId, final int button) {
		// Dialog 1 is the delete confirmation.
		if (dialogId == 1) {
			// Negative or neutral buttons do nothing except clear confirmDialog below.
			if (button == DialogInterface.BUTTON_POSITIVE) {
				// DeleteStatusNotifier.register(null) must return false both here and again just before
				// execute, or nothing is started.
				if (!DeleteStatusNotifier.register(null)) {
					// With nothing selected no task is built, even after the user confirmed.
					if (getSelectedCount() > 0) {
						// The array is taken before the task starts, so later toggles do not
						// change what is deleted.
						final String[] targets = selectedIds.toArray(new String[] {});
						deleteTask = new DeleteArticlesTask(getActivity()) {
							@Override
							protected final void onPreExecute() {
								showProgress();
							}
							@Override
							public final void onPostExecute(final Integer res) {
								// Routes the AsyncTask completion through onResult, so UI cleanup
								// happens in one place.
								onResult(res);
							}
							@Override
							public final void onResult(final Integer res) {
								super.onResult(res);
								hideProgress();

								// Clearing the selection before the toast also resets the action
								// mode title to 0.
								clearSelection();
								deleteTask = null;
								String msg;
								// Zero or a negative count is reported as an unknown error. For
								// example, res = 3 gives "3" followed by the success string.
								if (res <= 0) {
									msg = getString(R.string.article_list_delete_result_unknown_error);
									if (adapter != null) {
										// Rebinding drops the check marks left on rows that are
										// still in the list after a failed delete.
										adapter.notifyDataSetChanged();
									}
								} else {
									msg = res + getString(R.string.article_list_delete_result_success);
								}
								// applicationContext is used so the toast still shows if the
								// fragment has been detached.
								Toast.makeText(applicationContext,  msg, Toast.LENGTH_LONG).show();
							}
						};
						if (!DeleteStatusNotifier.register(null)) {
							DeleteStatusNotifier.start();
							// 先頭にblogId, 続けて削除対象の記事IDを渡す
							final String[] params = new String[targets.length + 1];
							// For example, with targets {"a","b"} the params become {blogId, "a",
							// "b"}.
							params[0] = blogId;
							for (int i = 0; i < targets.length; i++) {
								params[i + 1] = targets[i];
							}
							// The task's onPreExecute shows the progress dialog, and its onResult
							// dismisses it.
							deleteTask.execute(params);
						}
					}
				}
			}
		}
		// Reset on every button, because the dialog is closing either way.
		confirmDialog = null;
	}


	/***********************************************************************
	 * ActionMode select/multi-select/delete etc
	 */
	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
		// Pressing delete with nothing selected, or while a delete is running, still consumes the
		// click (returns true) but opens no dialog.
		@Override
		public final boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
			switch(item.getItemId()) {
				case R.id.action_delete:
					if (!DeleteStatusNotifier.register(null)) {
						if (getSelectedCount() > 0) {
							if (confirmDialog != null) {
								// Any earlier confirmation is dismissed so only one is on screen.
								confirmDialog.dismiss();
							}
							final String message = String.valueOf(getSelectedCount()) + getString(R.string.article_list_confirm_delete);
							// Dialog id 1 routes the buttons to this fragment's onButtonClick
							// through useParentFragment.
							confirmDialog = new AlertDialogFragment.Builder()
									.setDialogId(1)
									.setTitle(getString(R.string.article_list_action_delete))
									.setMessage(message)
									.setPositiveText(getString(android.R.string.ok))
									.setNegativeText(getString(android.R.string.cancel))
									.useParentFragment()
									.build();
							confirmDialog.show(getChildFragmentManager(), "dialog");
						}
					}
					return true;
				default:
					return false;
			}
		}
		@Override
		public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
			// Inflates R.menu.article_delete, whose action_delete item is handled above.
			getActivity().getMenuInflater().inflate(R.menu.article_delete, menu);
			return true;
		}
		@Override
		public void onDestroyActionMode(final ActionMode mode) {
			// Clearing the selection and nulling actionMode before the rebind makes every row drop
			// its check mark.
			clearSelection();
			actionMode = null;
			adapter.notifyDataSetChanged();
			// Pull-to-refresh was disabled in startActionMode; it is enabled again here.
			swipeRefresh.setEnabled(true);
		}
		@Override
		public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
			// Each prepare empties the selection and resets the title to 0. Returning false
			// reports that the menu was left unchanged.
			clearSelection();
			updateActionModeTitle(mode);
			adapter.notifyDataSetChanged();
			return false;
		}
	};

	private boolean startActionMode() {
		final FragmentActivity activity = getActivity();
		// A second start while a mode is active returns false and leaves the current selection
		// alone.
		if (activity != null && actionMode == null) {
			actionMode = ((android.support.v7.app.AppCompatActivity) activity).startSupportActionMode(actionModeCallback);
			// Turned off so a pull cannot refresh the list while rows are being selected.
			swipeRefresh.setEnabled(false);
			return true;
		} else {
			return false;
		}
	}

	private boolean isInActionMode() {
		return (actionMode != null);
	}

	private int getSelectedCount() {
		return selectedIds.size();
	}

	protected final void clearSelection() {
		// Also updates the action mode title, which shows the count as 0 while the mode is open.
		selectedIds.clear();
		refreshActionMode();
	}

	private void refreshActionMode() {
		updateActionModeTitle(actionMode);
	}

	private void updateActionModeTitle(final ActionMode mode) {
		if (mode == null) {
			return; // モードの登録状況が無いので無視
		}
		if(this.isDetached()) return; // 画面から外れているので
		// Title is the count followed by a string, for example "2" plus
		// R.string.General_MultiSelected for two ticked articles.
		mode.setTitle(String.valueOf(selectedIds.size()) + getString(R.string.General_MultiSelected));
	}


	// 使用するabsListeView.OnScrollListenerの実装
	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
			final int totalItemCount) {

		// Once a short page has set ended, scrolling no longer requests anything until
		// refreshArticles clears it.
		if (ended) {
			return;
		}

		// スクロールに余裕がある場合は無視(カウントの問題)
		if (totalItemCount <= 1) {
			// With one row or none there is nothing to page from.
			return;
		}

		// 下までスクロールした場合
		if (totalItemCount <= (firstVisibleItem + visibleItemCount)) {
			// リストの最後まで到達した場合,まだ終了処理が行われていない時
			// かつ dataloader がロード完了していればリクエストを生成
			if (!ended && !loading) {
				// Set before the task starts, so later onScroll calls during the same fling do not
				// start a second request.
				loading = true;
				// 次の記事群の取得開始
				new ArticleSyncTask(getActivity()) {
					@Override
					protected void onPreExecute() {
						// nothing to do
					}
					@Override
					protected void onPostExecute(final Integer count) {
						super.onPostExecute(count);
						loading = false;
						if (count < 10) {
							setEnded(true);
						}
					}
				}.execute("next", blogId);
			}
		}
	}

	/***********************************************************************
	 * Adapter class
	 */
	final class ArticleCursorAdapter extends CursorAdapter {

		/**
		 * Fetched once from the context passed to the constructor and reused by newView.
		 */
		private LayoutInflater inflater;

		public ArticleCursorAdapter(final Context context) {
			// Starts with no cursor and no auto-requery; the loader supplies cursors through
			// swapCursor.
			super(context, null, false);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public final void bindView(final View view, final Context context, final Cursor cursor) {
			final ArticleViewHolder holder = (ArticleViewHolder) view.getTag();
			final Article article = new Article();
			// A new Article is filled from the current cursor row on every bind.
			article.loadFromCursor(cursor);

			// 記事状態を表示する
			if ("0".equals(article.dispFlag)) {
				// dispFlag "0" and "1" get their own labels; null or any other value shows the
				// unknown state.
				holder.stateView.setText(R.string.article_list_state_no_disp);
			} else if ("1".equals(article.dispFlag)) {
				holder.stateView.setText(R.string.article_list_state_disp);
			} else {
				holder.stateView.setText(R.string.article_list_state_unknown);
			}

			// 投稿時刻を表示する
			holder.dateView.setText(article.createStamp);

			if (TextUtils.isEmpty(article.subject)) {
				// 記事タイトルが無い場合は無題を表示
				holder.titleView.setText(R.string.article_list_title_none);
			} else {
				holder.titleView.setText(article.subject);
			}
			holder.articleId = article.articleId;

			// Only the ids in selectedIds show the check image, so the selection survives row
			// recycling.
			if (selectedIds.contains(article.articleId)) {
				holder.checkView.setVisibility(View.VISIBLE);
			} else {
				holder.checkView.setVisibility(View.GONE);
			}
		}

		@Override
		public final View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
			// Inflated without a parent, so layout params from the item's root are not applied.
			final View view = inflater.inflate(R.layout.listitem_article, null);
			final ArticleViewHolder holder = new ArticleViewHolder();
			holder.stateView = (TextView) view.findViewById(R.id.textView_state);
			holder.dateView  = (TextView) view.findViewById(R.id.textView_date);
			holder.titleView = (TextView) view.findViewById(R.id.textView_title);
			holder.checkView = (ImageView) view.findViewById(R.id.imageView_check);

			// The holder is the tag that bindView, onItemClick and onItemLongClick read back.
			view.setTag(holder);
			return view;
		}
	}

	/**
	 * Caches the row's views and the id of the article bound last, so the click handlers can read
	 * the id straight from the tag.
	 */
	final class ArticleViewHolder {
		public TextView  stateView;
		public TextView  dateView;
		public TextView  titleView;
		public ImageView checkView;
		public String    articleId;
	}
}
