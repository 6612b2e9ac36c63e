/*
 * Shows a blog's comments as a swipe-refreshable list that subclasses specialise by supplying the
 * cursor loader, row binding, action menu and a flag passed to each sync. A cursor loader with ID
 * 0 feeds rows into CommentAdapter, while CommentSyncTask fetches data: refreshComments starts a
 * full refresh and onScroll requests the next page once the last row is visible. The shared
 * loading flag stops two fetches from overlapping, and ended stops paging after a short page.
 * Long-press or the select menu item enters a contextual action mode in which taps toggle comment
 * IDs in selectedIds, and outside that mode taps go to the host activity's CommentSelectListener.
 */
package jp.solvolin.blog.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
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

import java.util.ArrayList;
import java.util.List;

import jp.solvolin.blog.R;
import jp.solvolin.blog.apiwrapper.CommentSyncTask;
import jp.solvolin.blog.apiwrapper.SyncStatusNotifier;
import jp.solvolin.blog.fragment.dialog.ProgressDialogFragment;

/**
 * LoaderCallbacks is implemented as a raw type, so onLoadFinished receives an Object and casts it
 * to Cursor itself.
 */
public abstract class CommentListFragment extends SwipeListFragment implements LoaderManager.LoaderCallbacks, ProgressDialogFragment.CancelListener {
    private static final String TAG = "CommentListFragment";
    
    /**
     * The hosting activity must implement this, since onAttach throws otherwise; it receives the
     * blog ID and the tapped row's IDs along with the subclass's isNoPermitList value.
     */
    public interface CommentSelectListener {
        public void onCommentSelected(String blogId, String articleId,
                String commentId, boolean isNoPermitComment);
    }
    
    /**
     * Replaces the fragment's whole arguments bundle with one holding only the blog ID, which
     * onCreateView reads back, so it must be called before the fragment is attached.
     */
    protected static void putBlogId(Fragment fragment, String blogId) {
        final Bundle args = new Bundle();
        args.putString("blogId", blogId);
        fragment.setArguments(args);
    }
    
    /**
     * Stays null until onCreateView reads the arguments.
     */
    protected String blogId;
    
    protected CommentAdapter adapter;
    private CommentSelectListener listener;
    
    /**
     * Non-null exactly while the contextual selection mode is open; isActionMode and the item
     * click handlers depend on this.
     */
    private ActionMode actionMode;
    /**
     * Created lazily by showProgress and set back to null by hideProgress, so each show after a
     * hide builds a fresh dialog.
     */
    private ProgressDialogFragment progressDialog;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof CommentSelectListener)) {
            throw new ClassCastException(activity + "must implement IListener");
        }
        // Held for the fragment's lifetime to forward non-selection taps.
        listener = (CommentSelectListener) activity;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called and the select item never
        // appears.
        setHasOptionsMenu(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)  {
        
        Bundle args = getArguments();
        if (args != null) {
            blogId = args.getString("blogId");
        }
        
        // Missing or empty blog ID closes the host activity, but the view is still created and
        // returned below.
        if (TextUtils.isEmpty(blogId)) {
            getActivity().finish();
        }
        
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        hideUpdateView();
        // The adapter starts with no cursor; rows appear only once the loader delivers one through
        // onLoadFinished.
        adapter = new CommentAdapter(getActivity());
        listView.setAdapter(adapter);
        getLoaderManager().initLoader(0, null, this);
        
        // Initial sync passes false so a failed first load shows no error toast, unlike a user
        // swipe.
        refreshComments(false);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // When registration returns true, the progress dialog is shown until taskCallback's
        // onSyncFinished hides it.
        if (SyncStatusNotifier.registerListener(taskCallback)) {
            showProgress();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen runs the same subclass hook as cancelling the dialog, then dismisses
        // the dialog.
        onProgressCancelled();
        hideProgress();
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
        switch (item.getItemId()) {
        case R.id.action_select:
            // Returns true only when a new action mode was actually started.
            return startActionMode();
            
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    // Loader creation callback
    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return createLoader();
    }
    
    protected abstract CursorLoader createLoader();

    // Loader finished: show the list, or the empty view when there is nothing
    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor)data;
        // swapCursor returns the old cursor without closing it; the loader owns closing it.
        adapter.swapCursor(cursor);
        // A null cursor or one with zero rows both count as empty.
        if (cursor == null || cursor.getCount() <= 0) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    // Loader reset
    @Override
    public final void onLoaderReset(Loader loader) {
        // The adapter drops its cursor reference before the loader closes it.
        adapter.swapCursor(null);
        showEmptyView();
    }
    
    /**
     * newView fills the view fields once per row view; the subclass's bindItem is expected to set
     * commentId and articleId, which the click handlers read back from the tag.
     */
    protected static final class CommentViewHolder {
        public String commentId;
        public String articleId;
        
        public TextView articleView;
        public TextView dateView;
        public TextView commentView;
        public TextView writerView;
        public ImageView checkView;
    }
    
    final class CommentAdapter extends CursorAdapter {
        private LayoutInflater inflater;
        
        public CommentAdapter(Context context) {
            // No initial cursor and no auto-requery; data arrives only via swapCursor.
            super(context, null, false);
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }
        
        @Override
        public final void bindView(View view, Context context, Cursor cursor) {
            // Relies on newView having stored the holder as the view's tag.
            CommentViewHolder holder = (CommentViewHolder) view.getTag();
            bindItem(cursor, holder);
        }
        
        @Override
        public final View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflated with a null parent, so layout attributes on the item's root element are not
            // applied.
            View view = inflater.inflate(R.layout.listitem_comment, null);
            CommentViewHolder holder = new CommentViewHolder();
            holder.articleView = (TextView) view.findViewById(R.id.textView_article);
            holder.dateView = (TextView) view.findViewById(R.id.textView_date);
            holder.commentView = (TextView) view.findViewById(R.id.textView_comment);
            holder.writerView = (TextView) view.findViewById(R.id.textView_writer);
            holder.checkView = (ImageView) view.findViewById(R.id.imageView_check);
            view.setTag(holder);
            return view;
        }
    };
    
    protected abstract void bindItem(Cursor cursor, CommentViewHolder holder);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object tag = view.getTag();
        if (tag == null) {
            return;
        }
        
        if (tag instanceof CommentViewHolder) {
            CommentViewHolder holder = (CommentViewHolder) tag;
            
            // In selection mode a tap toggles the comment's ID instead of opening it;
            // notifyDataSetChanged rebinds rows so bindItem can reflect isSelected.
            if (isActionMode()) {
                String commentId = holder.commentId;
                if (selectedIds.contains(commentId)) {
                    selectedIds.remove(commentId);
                } else {
                    selectedIds.add(commentId);
                }
                updateActionModeTitle();
                adapter.notifyDataSetChanged();
                return;
            }
            
            // Outside selection mode the tap goes to the host activity.
            listener.onCommentSelected(blogId, holder.articleId,
                    holder.commentId, isNoPermitList());
        }
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false during selection mode leaves the long press unhandled here.
        if (isActionMode()) {
            return false;
        }
        
        Object tag = view.getTag();
        if (tag == null) {
            return false;
        }
        
        if (tag instanceof CommentViewHolder) {
            startActionMode();
            
            CommentViewHolder holder = (CommentViewHolder) tag;
            String commentId = holder.commentId;
            // The pressed row becomes the first selected comment and the title shows the count.
            selectedIds.add(commentId);
            updateActionModeTitle();
            adapter.notifyDataSetChanged();
            return true;
            
        } else {
            return false;
        }
    }
    
    @Override
    public final void onRefresh() {
        // A user-driven refresh passes true, so a failed sync shows a toast.
        refreshComments(true);
    }
    
    protected abstract boolean isNoPermitList();
    
    protected abstract int getMenuResId();
    
    protected abstract boolean onActionItemSelected(MenuItem item);
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        
        // Paging stops once a short page has marked the list ended, and lists with at most one row
        // never page.
        if (ended) {
            return;
        }
        if (totalItemCount <= 1) {
            return;
        }
        
        // Fires when the last row is visible: with 20 rows, first visible 15 and 5 visible, 20 <=
        // 20 triggers a fetch. Setting loading before starting the task keeps later scroll events
        // from starting a second one.
        if (totalItemCount <= (firstVisibleItem + visibleItemCount) &&
                !ended && !loading) {
            loading = true;
            // The empty onPreExecute keeps the swipe indicator hidden during paging, unlike
            // refreshComments.
            new CommentSyncTask(getActivity(), isNoPermitList()) {
                @Override
                protected final void onPreExecute() {
                }
                @Override
                protected final void onPostExecute(Integer count) {
                    super.onPostExecute(count);
                    loading = false;
                    // Same rule as refreshComments: under 10 results, including a negative count,
                    // means there is nothing more to fetch.
                    if (count < 10) {
                        setEnded(true);
                    }
                }
            }.execute("next", blogId);
        }
    }
    
    /**
     * Subclasses override this to stop work when the dialog is cancelled or the fragment pauses.
     */
    protected void onProgressCancelled() {
        // to override
    }
    
    protected final void showProgress() {
        if (progressDialog == null) {
            progressDialog = ProgressDialogFragment.newInstance(0, null, false);
        }
        // Shown in the child fragment manager under the tag "progress".
        progressDialog.show(getChildFragmentManager(), "progress");
    }
    
    protected final void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    protected final void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public final void onCancelled(int id) {
        // Only dialog ID 0, the ID showProgress uses, reaches the cancel hook.
        if (id == 0) {
            onProgressCancelled();
        }
    }
    
    private SyncStatusNotifier.SyncStatusListener taskCallback = new SyncStatusNotifier.SyncStatusListener() {
        @Override
        public void onSyncFinished() {
            hideProgress();
        }
    };
    
    /**
     * Shared by refreshComments and the paging task in onScroll; each sets it before starting a
     * task and clears it in onPostExecute.
     */
    boolean loading = false;
    
    public final void refreshComments(final boolean showError) {
        // Resets ended so paging can resume after a refresh.
        loading = true;
        setEnded(false);
        hideUpdateView();
        new CommentSyncTask(getActivity(), isNoPermitList()) {
            @Override
            protected final void onPreExecute() {
                swipeRefresh.setEnabled(false);
                swipeRefresh.setRefreshing(true);
            }
            
            @Override
            protected final void onPostExecute(Integer count) {
                super.onPostExecute(count);
                loading = false;
                swipeRefresh.setEnabled(true);
                swipeRefresh.setRefreshing(false);
                // For example, a count of 25 leaves paging on, 7 ends it, and -1 ends it and also
                // shows the error toast when showError is true.
                if (count < 10) {
                    setEnded(true);
                }
                if (showError && count < 0) {
                    Toast.makeText(appContext, R.string.General_Error_Update,
                            Toast.LENGTH_LONG).show();
                }
            }
        }.refresh(blogId);
    }
    
    /**
     * Holds the IDs of selected comments; the click handlers toggle them and the action mode
     * callbacks clear them.
     */
    List<String> selectedIds = new ArrayList<String>();
    
    private boolean startActionMode() {
        // Start the CAB using the action mode callback
        FragmentActivity activity = getActivity();
        // Only one action mode at a time; the host must be an AppCompatActivity for the cast.
        if (activity != null && actionMode == null) {
            actionMode = ((AppCompatActivity) activity)
                    .startSupportActionMode(actionModeCallback);
            // Swipe refresh stays disabled during selection and is re-enabled by
            // onDestroyActionMode or finishActionMode.
            swipeRefresh.setEnabled(false);
            return true;
        }
        return false;
    }
    
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = getActivity().getMenuInflater();
            // The contextual menu comes from the subclass via getMenuResId, and its clicks go to
            // onActionItemSelected.
            inflater.inflate(getMenuResId(), menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Closing the mode empties the selection and nulls actionMode before the rows are
            // redrawn, so no checkmarks remain.
            clearSelection();
            actionMode = null;
            adapter.notifyDataSetChanged();
            swipeRefresh.setEnabled(true);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return CommentListFragment.this.onActionItemSelected(item);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            clearSelection();
            updateTitle(mode);
            adapter.notifyDataSetChanged();
            // Returning false tells the framework the menu was not changed here.
            return false;
        }
    };
    
    
    private boolean isActionMode() {
        return actionMode != null;
    }

    protected final int getSelectedCount() {
        return selectedIds.size();
    }

    protected final void clearSelection() {
        selectedIds.clear();
        updateActionModeTitle();
    }
    
    protected final boolean isSelected(String commentId) {
        return selectedIds.contains(commentId);
    }
    
    private void updateActionModeTitle() {
        updateTitle(actionMode);
    }
    
    private void updateTitle(ActionMode mode) {
        if (mode == null) {
            return;
        }
        // For example, three selected comments give a title of "3" followed by the
        // General_MultiSelected text.
        mode.setTitle(String.valueOf(selectedIds.size())
                + getString(R.string.General_MultiSelected));
    }
    
    public final void finishActionMode() {
        if (actionMode != null) {
            // finish triggers onDestroyActionMode, which also clears the selection.
            actionMode.finish();
            actionMode = null;
            swipeRefresh.setEnabled(true);
        }
    }

    /**
     * タブ移動時にActivityから呼ばれる。選択モードは開いたタブに持ち越さない
     */
    public final void onPageScrollStateChanged() {
        finishActionMode();
    }
}
