/*
 * Shows the detail of one comment that awaits approval. The blog id and comment id are read from
 * the launch intent and passed to a detail fragment, which is added only on first creation. The
 * home button or the fragment's close callback finishes the activity.
 */
package jp.solvolin.blog.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import jp.solvolin.blog.R;
import jp.solvolin.blog.fragment.NoPermitCommentDetailFragment;

public class NoPermitCommentDetailActivity extends BaseActivity
                                           implements NoPermitCommentDetailFragment.CommentDetailListener {
    private static final String TAG = NoPermitCommentDetailActivity.class.getSimpleName();

    /**
     * Extras are stored under "blog_id", "article_id" and "comment_id"; any of them may be null.
     */
    public static Intent createIntent(final Context context, final String blogId,
                                      final String articleId, final String commentId) {
        final Intent intent = new Intent(context, NoPermitCommentDetailActivity.class);
        intent.putExtra("blog_id", blogId);
        intent.putExtra("article_id", articleId);
        intent.putExtra("comment_id", commentId);
        return intent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_fragment_contents);

        // After recreation the fragment manager restores the fragment, so it is not added again.
        if (savedInstanceState == null) {
            // With no intent, both ids stay null and are still passed to the fragment.
            String blogId = null;
            String commentId = null;
            final Intent intent = getIntent();
            if (intent != null) {
                blogId = intent.getStringExtra("blog_id");
                commentId = intent.getStringExtra("comment_id");
            }
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.frameLayout_fragment_container, NoPermitCommentDetailFragment.newInstance(blogId, commentId));
            transaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Up finishes the activity instead of navigating to a parent, returning to whichever
            // screen launched it.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDetailClosed() {
        finish();
    }
}
