/*
 * Lists one blog's categories fetched from the server by CategoryListController and lets the user
 * add, edit and delete them. Taps open an edit dialog, the menu opens an add dialog, and both
 * dialogs target this fragment, whose onResult reloads the list. In the support action mode,
 * categories with no articles can be selected; delete asks for confirmation and then sends the
 * selected ids to MultiCategoryDeleteTask, whose apiListener clears the selection and reloads only
 * if every id succeeded. The progress dialog is shared by loading and deleting and is dismissed by
 * whichever finishes.
 */
package jp.solvolin.blog.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import jp.solvolin.android.lib.toast.ToastUtils;
import jp.solvolin.blog.R;
import jp.solvolin.blog.adapter.CategoryAdapter;
import jp.solvolin.blog.apiwrapper.ApiLoader;
import jp.solvolin.blog.apiwrapper.CategoryListController;
import jp.solvolin.blog.apiwrapper.LoadProgressListener;
import jp.solvolin.blog.apiwrapper.MultiCategoryDeleteTask;
import jp.solvolin.blog.datasets.Category;
import jp.solvolin.blog.fragment.dialog.AddCategoryDialog;
import jp.solvolin.blog.fragment.dialog.AlertDialogFragment;
import jp.solvolin.blog.fragment.dialog.BaseCategoryEditDialog;
import jp.solvolin.blog.fragment.dialog.EditCategoryDialog;
import jp.solvolin.blog.fragment.dialog.ProgressDialogFragment;

public class CategoryListFragment extends SwipeListFragment implements
			BaseCategoryEditDialog.ResultListener,
			AlertDialogFragment.ButtonListener {

	// ログ出力用の定数
	private final static String TAG = CategoryListFragment.class.getSimpleName();

	// 起動の際入力される引数
	enum Arguments {
		/**
		 * BLOG_ID.toString() gives the bundle key used by newInstance and read in onViewCreated.
		 */
		BLOG_ID;
	}

	private ActionMode actionMode;
	private CategoryAdapter adapter;
	private String blogId;

	/**
	 * Shared by both ways into the mode, the menu item and a long press; the selection itself
	 * lives in the adapter.
	 */
	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
		@Override
		public final boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
			switch(item.getItemId()) {
				case R.id.action_delete:
					// With nothing selected the click is consumed and no dialog appears.
					if (adapter.getSelectionCount() > 0) {
						if (confirmDialog != null) {
							// Any earlier confirmation is dismissed so only one is on screen.
							confirmDialog.dismiss();
						}
						final String message;
						message = com.squareup.phrase.Phrase.from(getActivity(), R.string.CategoryEdit_Dialog_DeleteCategory_Message)
									.put("count", adapter.getSelectionCount()).format().toString();
						// CONFIRM_DIALOG_ID together with useParentFragment routes the buttons to
						// onButtonClick below.
						confirmDialog = new AlertDialogFragment.Builder()
							.setDialogId(CONFIRM_DIALOG_ID)
							.setTitle(getString(R.string.CategoryEdit_Dialog_DeleteCategory_Title))
							.setPositiveText(CategoryListFragment.this.getActivity().getString(android.R.string.ok))
							.setNegativeText(CategoryListFragment.this.getActivity().getString(R.string.Main_LogoutDialog_Cancel))
							.setMessage(message)
							.useParentFragment()
							.build();
						confirmDialog.show(getChildFragmentManager(), "dialog");
					}
					return true;
			default:
				return false;
			}
		}

		@Override
		public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
			getActivity().getMenuInflater().inflate(R.menu.article_delete, menu);
			// Check boxes are shown only while the mode is active; onDestroyActionMode hides them
			// again.
			adapter.setCheckVisible(true);
			return true;
		}

		@Override
		public void onDestroyActionMode(final ActionMode mode) {
			// Cleared first, so the menu item and a long press can start a new mode.
			actionMode = null;
			adapter.clearSelection();
			adapter.setCheckVisible(false);
			adapter.notifyDataSetChanged();
			refreshActionMode();
		}

		@Override
		public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
			// Each prepare empties the selection and resets the title to 0.
			adapter.clearSelection();
			updateActionModeTitle(mode);
			adapter.notifyDataSetChanged();
			refreshActionMode();
			return false;
		}
	};

	public static CategoryListFragment newInstance(String blogId) {
		CategoryListFragment f = new CategoryListFragment();

		// 起動の際カテゴリ一覧を識別するIDを渡す
		Bundle args = new Bundle();
		args.putString(Arguments.BLOG_ID.toString(), blogId);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// getArguments() must be non-null. blogId has to be set before refreshCategories, which passes
		// it to the controller.
		blogId = getArguments().getString(Arguments.BLOG_ID.toString());
		// silent is false, so the first load shows the progress dialog.
		refreshCategories(false);

		// listview padding
		listView.setPadding(
				getResources().getDimensionPixelSize(R.dimen.preference_item_padding_side), 0,
				getResources().getDimensionPixelSize(R.dimen.preference_item_padding_side),
				getResources().getDimensionPixelSize(R.dimen.preference_item_padding_bottom));
		// Places the scroll bar outside the padding set above, over the edge of the list.
		listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		hideUpdateView();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.category_edit, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.CategoryEdit_Menu_AddCategory:
			AddCategoryDialog dialog = AddCategoryDialog.newInstance(blogId);
			// The target is this fragment, which implements BaseCategoryEditDialog.ResultListener,
			// so onResult can reload the list after an add.
			dialog.setTargetFragment(this, 100);
			dialog.show(getFragmentManager(), "dialog");
			return true;

		case R.id.CategoryEdit_Menu_ModeSelect:
			if (actionMode != null) {
				// Returns false when a mode is already open, leaving it as it is.
				return false;
			}
			actionMode = ((android.support.v7.app.AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected final boolean hasFooter() {
		// This list has no footer, unlike the paging article list.
		return false;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// Positions at or past the adapter's item count are ignored.
		if ((position >= adapter.getCount())) {
			return;
		}
		if (actionMode == null) {
			Category category = adapter.getCategory(position);
			EditCategoryDialog dialog = EditCategoryDialog.newInstance(blogId, category.categoryId, category.name);
			dialog.setTargetFragment(this, 100);
			dialog.show(getFragmentManager(), "dialog");
			// Called only on this branch; a tap in selection mode is not passed to the superclass.
			super.onItemClick(parent, view, position, id);
		} else {
			// ActionModeから起動
			Category category = adapter.getCategory(position);
			// A null count is refused too; for example, a category with 3 articles shows the toast
			// with count 3 and is not selected.
			if ((category.articleCount == null) || (category.getArticleCount() > 0)) {
				// 0件以上記事を持っている場合は削除出来ない
				String message = com.squareup.phrase.Phrase.from(getActivity(), R.string.CategoryEdit_String_CantSelect)
									  .put("count", category.getArticleCount()).format().toString();
				ToastUtils.showToast(getActivity(), message);
				return;
			}

			// toggle selection & update
			adapter.toggleSelection(category.categoryId);
			adapter.notifyDataSetChanged();
			refreshActionMode();
		}
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		if (actionMode != null) {
			return false;
		}
		// A long press starts the mode and then handles the pressed category as a tap in the mode
		// does, so a category with articles is refused there too.
		actionMode = ((android.support.v7.app.AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
		onItemClick(parent, view, position, id);
		return true;
	}

	@Override
	public final void onRefresh() {
		// silent is true, so the swipe spinner is the only feedback and no dialog appears.
		refreshCategories(true);
	}

	@Override
	public final void onResult() {
		// Called after the add or edit dialog finishes; the list is reloaded without a progress
		// dialog.
		refreshCategories(true);
	}


	// カテゴリリストをサーバーから取得して, listviewにセットする
	private void refreshCategories(final boolean silent) {
		// A new controller is built for each load with the current blogId, which must already be
		// set.
		CategoryListController controller = new CategoryListController(getActivity(), blogId);
		controller.load(
				new ApiLoader.Listener() {

					@Override
					public void onSuccess(final Object data, final boolean status) {
						List<Category> list = (List<Category>) data;
						// A true status is handled as a network error, and the fetched list is
						// thrown away.
						if (status) {
							// 通信エラー
							ToastUtils.showToast(getActivity(), getString(R.string.General_Toast_NetworkError));
							return;
						}
						if (adapter == null) {
							// The first successful load creates the adapter; later loads swap in
							// the new list and rebind.
							adapter = new CategoryAdapter(getActivity(), R.layout.listitem_category, list);
							setListAdapter(adapter);
						} else {
							adapter.categories = list;
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure() {
						ToastUtils.showToast(getActivity(), getString(R.string.General_Toast_NetworkError));
					}
				},
				new LoadProgressListener() {

					@Override
					public void onStart() {
						// Disabled so a pull cannot start a second load while this one runs.
						swipeRefresh.setEnabled(false);
						if (!silent) {
							showProgress();
						}
					}

					@Override
					public void onFinish() {
						swipeRefresh.setEnabled(true);
						swipeRefresh.setRefreshing(false);
						// Only a non-silent load opened the dialog, so only such a load closes it.
						if (!silent) {
							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}
					}

				}
		);
	}

	/**
	 * Id given to the progress dialog; no cancel callback on it is handled here.
	 */
	private static final int PROGRESS_DIALOG_ID = 99;
	private ProgressDialogFragment progressDialog;

	private void showProgress() {
		if (progressDialog == null) {
			// One instance is reused until a finish callback dismisses it and sets the field back
			// to null.
			progressDialog = ProgressDialogFragment.newInstance(PROGRESS_DIALOG_ID, null, true);
		}
		progressDialog.show(getChildFragmentManager(), "progress");
	}

	/**
	 * カテゴリが選択された場合にactionbarの表示を更新
	 */
	private void refreshActionMode() {
		updateActionModeTitle(actionMode);
	}

	private void updateActionModeTitle(final ActionMode mode) {
		if (mode == null) {
			return; // モードの登録状況が無いので無視
		}
		// For example, with two categories selected the title is "2" followed by
		// R.string.General_MultiSelected.
		mode.setTitle(String.valueOf(adapter.getSelectionCount()) + getString(R.string.General_MultiSelected));
	}

	// 編集操作に関するメンバ変数など
	private static final int CONFIRM_DIALOG_ID = 1000;

	// 確認ダイアログ
	private AlertDialogFragment confirmDialog;

	// 確認ダイアログのボタンが押された際に呼ばれる
	@Override
	public final void onButtonClick(final int dialogId, final int button) {
		// The selected ids are copied so the task works on a snapshot.
		if (button == DialogInterface.BUTTON_POSITIVE) {

			// 選択されたカテゴリを送信して削除
			showProgress();
			// Progress is shown before the task starts and dismissed in onAllDone.
			List<String> temp = new ArrayList<String>(adapter.selectedIds);
			MultiCategoryDeleteTask task = new MultiCategoryDeleteTask(getActivity(), blogId);
			task.listener = apiListener;
			task.execute(temp.toArray(new String[temp.size()]));
		}
	}

	// カテゴリ削除のAPIに対するcallback
	private MultiCategoryDeleteTask.MultiCategoryDeleteListener apiListener = new MultiCategoryDeleteTask.MultiCategoryDeleteListener() {
		// Per-item progress is not shown; this callback does nothing.
		@Override
		public void onItemDone() {
		}

		@Override
		public void onAllDone(final List<String> params, final List<String> success) {
			// ダイアログの終了など共通操作
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (adapter != null) {
				adapter.clearSelection();
			}
			refreshActionMode();

			// 結果に応じての処理
			if (params.size() == success.size()) {
				// Only a full success reloads the list; for example, 3 sent and 3 succeeded
				// reloads, while 3 sent and 2 succeeded only shows the failure toast.
				refreshCategories(true);
				ToastUtils.showToast(getActivity(), getString(R.string.CagegoryEdit_Toast_Delete_Success));
			} else {
				ToastUtils.showToast(getActivity(), getString(R.string.CagegoryEdit_Toast_Delete_Failure));
			}
		}
	};
}
