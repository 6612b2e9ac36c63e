/*
 * Hosts the draft list for one blog and opens the editor on a chosen draft. On first creation
 * onCreate requires a non-empty "blog_id" extra and adds a DraftListFragment for it, and the
 * fragment reports selections back through onDraftSelected.
 */
package jp.solvolin.blog.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;

import jp.solvolin.android.lib.toast.ToastUtils;
import jp.solvolin.blog.R;
import jp.solvolin.blog.fragment.DraftListFragment;

/**
 * 下書き一覧を表示するActivity
 */
public class DraftListActivity extends BaseActivity implements DraftListFragment.Listener {

    private static final String LOG_TAG = "DraftListActivity";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_fragment_contents);
        // Runs only on first creation, because after recreation the FragmentManager restores the
        // fragment already added and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            final Intent intent = getIntent();
            String blogId = null;
            if (intent != null) {
                blogId = intent.getStringExtra("blog_id");
            }
            // Covers both a missing extra and an empty string; either one closes the screen before
            // any fragment is added.
            if (TextUtils.isEmpty(blogId)) {
                ToastUtils.showToast(this, getString(R.string.draft_list_blogid_is_null));
                finish();
                return;
            }

            final FragmentManager fm = getSupportFragmentManager();

            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.frameLayout_fragment_container, DraftListFragment.newInstance(blogId), "fragment_tag");
            transaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        } else {
            // Home simply closes this screen, returning to the activity beneath it, rather than
            // navigating to a manifest parent.
            finish();
            return true;
        }
    }

    @Override
    public final void onDraftSelected(final String blogId, final long draftId) {
        // Builds the editor intent from the selected blog id and draft id.
        startActivity(new EditorActivity.IntentBuilder(blogId).setDraftId(draftId).build(this));
    }
}
