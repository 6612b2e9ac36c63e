/*
 * Shows one blog's saved drafts as a list and lets the user open one or select several and delete
 * them. The blog id comes from the fragment arguments. A CursorLoader queries the drafts content
 * provider and feeds the cursor into DraftAdapter, which draws each row and its check mark from
 * the shared selectedIds list. Taps either open a draft through the hosting activity's Listener
 * or, while the support action mode is active, toggle selection. The action mode's delete item
 * opens a confirmation dialog, and a positive answer hands a copy of the selected ids to a
 * background task that deletes them while a progress dialog is shown.
 */
package jp.solvolin.blog.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.content.ContentProvider;

import java.util.ArrayList;
import java.util.List;

import jp.solvolin.android.lib.image.DateFormatter;
import jp.solvolin.blog.R;
import jp.solvolin.blog.apiwrapper.DraftPostHelper;
import jp.solvolin.blog.datasets.DraftArticle;
import jp.solvolin.blog.fragment.dialog.AlertDialogFragment;
import jp.solvolin.blog.fragment.dialog.ProgressDialogFragment;

/**
 * 下書き記事の一覧フラグメント
 * 
 */
public class DraftListFragment extends Fragment implements
        LoaderManager.LoaderCallbacks, // データ操作のコールバック
        AlertDialogFragment.ButtonListener,     // ダイアログ操作のコールバック
        ProgressDialogFragment.CancelListener   // ダイアログ操作のコールバック
{
    /**
     * このフラグメントを利用するアクティビティに実装を求めるリスナ
     */
    public interface Listener {
        /**
         * 下書き記事が選択された
         * @param blogId    ブログID
         * @param draftId   下書き記事ID
         */
        void onDraftSelected(String blogId, long draftId);
    }

    private static final String TAG = "DraftListFragment";

    /**
     * Set in onCreateView from the "blogId" argument and used both as the loader's query parameter
     * and in the id passed to the listener.
     */
    private String blogId;                  // 対象ブログのID

    private Listener listener;              // リスナ
    private ListView listView;              // リスト
    private DraftAdapter adapter;           // リスト用アダプタ
    /**
     * Every click handler checks this field to decide between opening a draft and toggling its
     * selection.
     */
    private ActionMode actionMode;          // 選択用アクションモード(nullなら選択モード外)

    ProgressDialogFragment progressDialog;  // 進捗ダイアログ
    private AlertDialogFragment confirmDialog;  // 削除確認ダイアログ
    /**
     * Draft ids held as boxed Longs; bindView reads it to show check marks, and the title, delete
     * count and delete task all derive from its size or contents.
     */
    List<Long> selectedIds = new ArrayList<>();   // 選択済みの下書き記事ID



    /**
     * このフラグメント用のインスタンスを生成(指定ブログの一覧モード で生成)
     * @param blogId        処理対象の記事を持つブログID
     * @return このフラグメント用のインスタンス
     */
    public static DraftListFragment newInstance(String blogId) {
        // The blog id travels in the arguments Bundle, so it is still there when the system
        // recreates the fragment.
        DraftListFragment fragment = new DraftListFragment();
        // 引数にブログIDを追加
        Bundle args = new Bundle();
        args.putString("blogId", blogId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement Listener; any other activity makes attaching fail
        // immediately with a ClassCastException.
        if (activity instanceof Listener) {
            listener = (Listener) activity;
        } else {
            throw new ClassCastException(activity + "must implement DraftListFragment.IListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // オプションメニュー有
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // 引数からブログIDを取得
        Bundle b = getArguments();
        // Missing arguments or an empty id both end in IllegalArgumentException, because the list
        // query needs a blog id.
        if (b != null) {
            blogId = b.getString("blogId");
        }
        if (TextUtils.isEmpty(blogId)) {
            throw new IllegalArgumentException("need blog id");
        }

        FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.fragment_draft_list, container, false);

        // リスト設定
        listView = (ListView) layout.findViewById(R.id.listView_list);
        // Both handlers are fields initialised with the instance, so they already exist when the
        // view is built.
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnItemLongClickListener(onItemLongClickListener);
        // 空だった時のメッセージ
        View messageView = layout.findViewById(R.id.textView_empty_message);
        // The ListView shows this message instead of rows whenever the adapter has no items,
        // including before the first load finishes.
        listView.setEmptyView(messageView);

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // アダプタを設定
        adapter = new DraftAdapter(getActivity());
        // The adapter starts without a cursor; rows only appear once onLoadFinished swaps one in.
        listView.setAdapter(adapter);

        // ローダー取得
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarting on every resume re-runs the query, so drafts added or edited on another
        // screen appear when the user comes back.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both dialogs are dropped on pause and recreated on demand, so neither field refers to a
        // dialog across a pause.
        dismissProgressDialog();
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.article_edit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.action_select:
            // 選択モード開始する
            if (actionMode != null) {
                // すでに開始済みなので何もしない
                handled = false;
                break;
            }
            // Reached only outside selection mode; the returned mode is stored so later taps
            // switch to toggling.
            actionMode = ((android.support.v7.app.AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

    // ローダー生成
    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects this blog's drafts whose state column is not "1", newest last edit first.
        Uri uri = ContentProvider.createUri(DraftArticle.class, null);
        return new CursorLoader(getActivity(), uri, null, "blog_id=? AND state<>?",
                new String[] { blogId, "1" }, "last_edit_time DESC");
    }

    // ロード完了
    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        // The cursor is not closed here; swapCursor hands it to the adapter and returns the old
        // one.
        Cursor cursor = (Cursor) data;

        // 表示データ設定
        adapter.swapCursor(cursor);
    }

    // ローダーのリセット
    @Override
    public final void onLoaderReset(Loader loader) {
        // Releasing the cursor on reset keeps the adapter from reading a cursor the loader is
        // about to close.
        adapter.swapCursor(null);
    }

    /**
     * 記事一覧取得用アダプタ
     * 
     */
    final class DraftAdapter extends CursorAdapter {
        private LayoutInflater inflater;
        public DraftAdapter(Context context) {
            // No initial cursor and no auto-requery flag, since the loader supplies and refreshes
            // every cursor.
            super(context, null, false);
            inflater = (LayoutInflater)context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public final void bindView(View view, Context context, Cursor cursor) {
            // The holder was attached in newView, so recycled rows avoid repeated view lookups.
            ViewHolder holder = (ViewHolder) view.getTag();

            // カーソルからデータ取得
            DraftArticle draft = new DraftArticle();
            // Each row builds a DraftArticle from the current cursor row; an empty articleId marks
            // a draft for a new post, otherwise it is an edit of an existing article.
            draft.loadFromCursor(cursor);

            // 記事状態
            if (TextUtils.isEmpty(draft.articleId)) {
                // 投稿用
                holder.stateView.setText(R.string.article_list_state_draft);
            } else {
                // 編集用
                holder.stateView.setText(R.string.article_list_state_edit);
            }

            // 投稿日時
            holder.dateView.setText(DateFormatter.formatDate("yyyy-MM-dd HH:mm:ss", draft.lastEditTime));

            // 記事タイトル
            if (TextUtils.isEmpty(draft.subject)) {
                holder.titleView.setText(R.string.article_list_title_none);
            } else {
                holder.titleView.setText(draft.subject);
            }

            // The id is stored on the holder so the click handlers can act on the row without
            // reading the cursor again.
            holder.draftId = draft.getId();
            if (isSelected(holder.draftId)) {
                // 選択済みの場合
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                // 未選択の場合
                holder.checkView.setVisibility(View.GONE);
            }
        }

        @Override
        public final View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflated without a parent, so the row's root layout parameters come from the
            // ListView when it is attached.
            View view = inflater.inflate(R.layout.listitem_article, null);
            ViewHolder holder = new ViewHolder();
            holder.stateView = (TextView) view.findViewById(R.id.textView_state);
            holder.dateView = (TextView) view.findViewById(R.id.textView_date);
            holder.titleView = (TextView) view.findViewById(R.id.textView_title);
            holder.checkView = (ImageView) view.findViewById(R.id.imageView_check);
            view.setTag(holder);
            return view;
        }
    };

    /**
     * 下書き記事描画用の保持クラス
     * 
     */
    final class ViewHolder {
        public TextView stateView;  // 記事状態
        public TextView dateView;   // 日時表示
        public TextView titleView;  // 記事タイトル
        public ImageView checkView; // 選択チェック

        /**
         * Refreshed in every bindView, so it always matches the cursor row currently shown in that
         * view.
         */
        public long draftId;        // 下書き記事ID
    }

    // 記事をタップされた際の処理
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows without a ViewHolder tag are ignored, so only adapter-built rows react.
            Object tag = view.getTag();
            if (tag == null) {
                return;
            }
            if (tag instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder)tag;

                // notifyDataSetChanged forces bindView to run again so the check mark follows the
                // toggled state.
                if (actionMode != null) {
                    // 選択モードなら選択のトグル
                    toggleSelection(holder.draftId);
                    adapter.notifyDataSetChanged();
                    return;
                }

                // 選択された
                listener.onDraftSelected(blogId, holder.draftId);
            }
        }
    };

    // 記事を長タップされた際の処理
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public final boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
            // Returning false here lets a long press in selection mode be handled like a plain
            // tap.
            if (actionMode != null) {
                // 選択モードの場合長押しは無効
                return false;
            }

            Object tag = view.getTag();
            if (tag == null) {
                return false;
            }
            if (tag instanceof ViewHolder) {
                // The mode is started before the pressed id is added, because onPrepareActionMode
                // clears the selection and adding first could lose it if preparation runs during
                // the start.
                actionMode = ((android.support.v7.app.AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
                ViewHolder holder = (ViewHolder) tag;
                addSelection(holder.draftId);
                adapter.notifyDataSetChanged();
                return true;
            }
            return false;
        }
    };

    // アクションモードコールバック
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        // アクションモード生成時
        @Override
        public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // メニューで選択の取り扱いを選択する
            MenuInflater inflater = getActivity().getMenuInflater();
            // 編集用メニュー適用
            inflater.inflate(R.menu.article_delete, menu);
            // Returning true lets the action mode start with the delete menu.
            return true;
        }

        // アクションモード準備時
        @Override
        public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // 常にクリア
            clearSelection();
            // Preparing the mode resets the selection to zero and sets the title to match, e.g.
            // "0" followed by the multi-selected text.
            updateActionModeTitle(mode);
            adapter.notifyDataSetChanged();
            return false;
        }

        // アクションモード終了時
        @Override
        public final void onDestroyActionMode(ActionMode mode) {
            // 常にクリア
            clearSelection();
            // Clearing the field returns the taps to opening drafts, and the redraw hides every
            // check mark.
            actionMode = null;
            adapter.notifyDataSetChanged();
        }

        // メニュー項目選択時
        @Override
        public final boolean onActionItemClicked(ActionMode mode,
                MenuItem item) {
            switch (item.getItemId()) {
            // Only the delete item is handled; other items return false so the action mode can
            // handle them.
            case R.id.action_delete:
                // 削除
                showDeleteConfirm();
                break;
            default:
                // 処理なし
                return false;
            }
            return true;
        }
    };

    /**
     * 選択数取得
     * 
     * @return 選択数
     */
    private int getSelectedCount() {
        return selectedIds.size();
    }

    /**
     * アクションモード再表示
     */
    final void refreshActionMode() {
        updateActionModeTitle(actionMode);
    }

    /**
     * アクションモードのタイトルを更新
     */
    private void updateActionModeTitle(ActionMode mode) {
        if (mode == null) {
            return;
        }

        // The count is placed before the resource text, e.g. three selected ids give "3" followed
        // by the resource text.
        String title = String.valueOf(selectedIds.size()) + getString(R.string.General_MultiSelected);
        mode.setTitle(title);
    }

    /**
     * 記事が選択済みか判断
     * 
     * @param draftId 判断する記事のID
     * @return 選択済みならtrue
     */
    private boolean isSelected(long draftId) {
        return selectedIds.contains(draftId);
    }

    /**
     * 記事が選択済みなら解除、未選択なら選択済みにする
     * 
     * @param draftId 選択をトグルする記事のID
     */
    private void toggleSelection(long draftId) {
        // draftId is a long, so remove() boxes it and removes by value. Passing an int here
        // would remove by index instead.
        if (selectedIds.contains(draftId)) {
            // すでに選択済みなので解除する
            selectedIds.remove(draftId);
        } else {
            // 未選択だったので選択済みにする
            selectedIds.add(draftId);
        }
        // The title is recomputed after each toggle so the count shown always equals the list
        // size.
        refreshActionMode();
    }

    /**
     * 選択済みを追加
     * 
     * @param draftId 追加する記事のID
     */
    private void addSelection(long draftId) {
        selectedIds.add(draftId);
        refreshActionMode();
    }

    // 削除確認を表示する
    private void showDeleteConfirm() {
        // With nothing selected no dialog appears; an earlier dialog is dismissed so only one
        // confirmation is open.
        if (getSelectedCount() > 0) {
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }
            String message = String.valueOf(getSelectedCount()) + getString(R.string.draft_list_confirm_delete);
            // Dialog id 1 is the value onButtonClick checks before deleting.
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

    // ダイアログでボタンを押されたときの処理
    @Override
    public final void onButtonClick(int dialogId, int which) {
        // Deletion runs only for the positive button of dialog 1 with at least one id selected.
        if (dialogId == 1 && which == Dialog.BUTTON_POSITIVE
                && getSelectedCount() > 0) {
            // 選択を保持
            Long[] ids = selectedIds.toArray(new Long[0]);
            // アクションを閉じる
            if (actionMode != null) {
                // The ids were copied to an array first because finishing the mode runs
                // onDestroyActionMode, which empties selectedIds.
                actionMode.finish();
            }
            // 削除処理
            new DeleteDraftsTask() {
                @Override
                protected void onPreExecute() {
                    // onPreExecute runs on the UI thread before the background deletion starts, so
                    // the progress dialog is up while drafts are removed.
                    showProgress();
                };

                @Override
                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);
                    // The loader is not restarted here; the toast reports the count returned by
                    // doInBackground, e.g. "2" followed by the success text for two ids.
                    dismissProgressDialog();
                    clearSelection();
                    FragmentActivity activity = getActivity();
                    // The fragment may have been detached while the task ran, so the toast is
                    // skipped when there is no activity.
                    if (activity != null) {
                        Toast.makeText(activity, result + getString(R.string.draft_list_delete_result_success),
                                Toast.LENGTH_LONG).show();
                    }
                };
            }.execute(ids);
        }
        // Cleared after any button so the next showDeleteConfirm builds a fresh dialog.
        confirmDialog = null;
    }

    @Override
    public final void onCancelled(int id) {
        // ダイアログをキャンセルされた
    }

    // 選択のクリア
    private void clearSelection() {
        selectedIds.clear();
        refreshActionMode();
    }

    // 進捗の表示
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = ProgressDialogFragment.newInstance(
                    0,
                    null,
                    false);
        }
        // An existing dialog instance is reused; dismissProgressDialog nulls the field so the next
        // call creates a new one.
        progressDialog.show(getChildFragmentManager(), "progress");
    }

    // 進捗を終了する
    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Nulling the field makes repeated calls, such as from onPause after onPostExecute, do
            // nothing.
            progressDialog = null;
        }
    }

    // 削除実行
    class DeleteDraftsTask extends AsyncTask<Long, Void, Integer> {
        // Taken when the task is built, since the fragment may be detached before it runs.
        private final Context context = getActivity().getApplicationContext();

        /**
         * このタスクで複数記事を削除する
         * 
         * @param ids 削除する下書き記事のID配列
         * @return 実際に削除された(つもりの)記事数
         */
        @Override
        protected Integer doInBackground(Long... ids) {
            // Null ids are skipped but still counted, so an array of three ids with one null
            // returns 3.
            for (Long draftId : ids) {
                if (draftId != null) {
                    DraftPostHelper.deleteDraft(context,
                            draftId);
                }
            }
            // 要求された削除の件数
            return ids.length;
        };
    }
}
