package jp.solvolin.blog.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.solvolin.android.lib.dialog.BaseChoiceDialogFragment;
import jp.solvolin.android.lib.dialog.ChoiceDialogFragment;
import jp.solvolin.android.lib.toast.ToastUtils;
import jp.solvolin.android.lib.util.IntentHelper;
import jp.solvolin.blog.R;
import jp.solvolin.blog.apiwrapper.AccessTokenStore;
import jp.solvolin.blog.apiwrapper.ApiLoader;
import jp.solvolin.blog.apiwrapper.BlogListController;
import jp.solvolin.blog.apiwrapper.LoadProgressListener;
import jp.solvolin.blog.datasets.BlogInfo;
import jp.solvolin.blog.fragment.dialog.ProgressDialogFragment;

public class ShareActivity extends FragmentActivity implements BaseChoiceDialogFragment.ChoiceCallback {
	private static final String TAG = ShareActivity.class.getSimpleName();

	/**
	 * Non-null once the chooser has been built; onResume and onSuccess both check it so only one
	 * chooser is ever created.
	 */
	ChoiceDialogFragment chooser;
	/**
	 * Holds only blogs that are not stopped, in the same order as the names given to the chooser,
	 * so the chooser's index maps directly to an entry here.
	 */
	private List<BlogInfo> blogs = new ArrayList<BlogInfo>();
	/**
	 * Set once the editor has been launched; the next onResume sees it and finishes.
	 */
	private boolean finished = false;
	private Uri streamUri; // 画像(モード = send, type = image/*用)
	private String subject; // 件名(モード = send, type = text/*用)
	private String text; // 本文(モード = send, type = text/*用)
	private ProgressDialogFragment progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 遷移アニメーションを無効化しておく
		overridePendingTransition(0, 0);
		if (savedInstanceState != null) {
			// 再作成時は何もせずに終了する
			finish();
			return;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(finished) {
			// ブログ選択後に戻ってきた場合は終了する
			finish();
			return;
		}
		// The blogs are loaded once: a resume while the load or the chooser is showing keeps them.
		if (progressDialog != null || chooser != null) {
			return;
		}
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		// Without a token, the login screen is started in its own task and this activity finishes,
		// so the shared content is dropped and the share must be started again after logging in.
		if (TextUtils.isEmpty(AccessTokenStore.getAccessToken(this))) {
			ToastUtils.showToast(ShareActivity.this, getString(R.string.Share_Toast_NeedLogin));
			Intent ir = LoginActivity.createIntent(this);
			ir.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(ir);
			finish();
			return;
		}
		// For example, type "image/jpeg" keeps only the stream, "text/plain" keeps the text and
		// subject, and any other type or action finishes with no UI.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			// MIME の先頭部分で、画像か文字列かを判断
			if (type.startsWith("image/")) {
				// This may be null when the sender gave no stream; onChoiceSelected then adds no
				// stream extra.
				streamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				loadBlogs();
			} else if (type.startsWith("text/")) {
				text = intent.getStringExtra(Intent.EXTRA_TEXT);
				subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
				loadBlogs();
			} else {
				new StringBuilder(128)
				.append("Intent ACTION nor TYPE is mismatch: ")
				.append(action).append(" / ").append(type);
				// 受け入れたactionでない場合何もしない
				finish();
			}
		} else {
			new StringBuilder(128)
			.append("Intent ACTION nor TYPE is mismatch: ")
			.append(action).append(" / ").append(type);
			// 受け入れたactionでない場合何もしない
			finish();
		}
	}

	private void loadBlogs() {
		BlogListController controller = new BlogListController(this);
		controller.load(new ApiLoader.Listener<List<BlogInfo>>() {
			@Override
			public void onSuccess(List<BlogInfo> items, boolean isCache) {
				// Clearing first keeps a repeated delivery from adding the same blogs twice.
				blogs.clear();
				for (BlogInfo item : items) {
					if (item.isStopped()) {
						continue;
					}
					blogs.add(item);
				}
				// This also covers lists where every blog is stopped; for example, two blogs that
				// are both stopped give zero entries, a toast and finish.
				if (blogs.size() == 0) {
					ToastUtils.showToast(ShareActivity.this, getString(R.string.Share_Toast_BlogInfoListIsEmpty));
					finish();
					return;
				}
				// The loader hands its result again when the activity restarts; the chooser shown
				// for it stays the only one.
				if (chooser != null) {
					return;
				}
				List<String> blogNames = new ArrayList<String>();
				for (BlogInfo info : blogs) {
					blogNames.add(info.title);
				}
				ChoiceDialogFragment.ChoiceBuilder builder = new ChoiceDialogFragment.ChoiceBuilder().useDefaultId();
				String title = getString(R.string.Share_Dialog_Title);
				builder.args.putString(ChoiceDialogFragment.ChoiceArgument.TITLE.toString(), title);
				String[] names = blogNames.toArray(new String[blogNames.size()]);
				builder.args.putStringArray(ChoiceDialogFragment.ChoiceArgument.ITEMS.toString(), names);
				chooser = builder.create();
				IntentHelper.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						chooser.show(getSupportFragmentManager(), "chooser");
					}
				});
			}

			@Override
			public void onFailure() {
				ToastUtils.showToast(ShareActivity.this, getString(R.string.Share_Toast_FailGetBlogInfo));
				finish();
			}
		}, new LoadProgressListener() {
			@Override
			public void onStart() {
				if (progressDialog == null) {
					// The dialog is created only once and reused if onStart fires again before
					// onFinish.
					progressDialog = ProgressDialogFragment.newInstance(100, null, true);
				}
				progressDialog.show(ShareActivity.this.getSupportFragmentManager(), "dialog");
			}

			@Override
			public void onFinish() {
				if (progressDialog != null) {
					// This dismisses without throwing even after the activity's state has been
					// saved. Clearing the field lets a later onStart build a new dialog.
					progressDialog.dismissAllowingStateLoss();
					progressDialog = null;
				}
			}
		});
	}

	@Override
	public void onChoiceSelected(int dialogId, int which) {
		// which is an index into the names array built from blogs, so it selects the matching
		// entry.
		BlogInfo info = blogs.get(which);
		EditorActivity.IntentBuilder ib = new EditorActivity.IntentBuilder(info.blogId);
		// Only the extras that were present are forwarded: an image share carries just the stream,
		// and a text share carries the subject and text.
		if (streamUri != null) {
			ib.extras.putParcelable(Intent.EXTRA_STREAM, streamUri);
		}
		if (subject != null) {
			ib.extras.putString(Intent.EXTRA_SUBJECT, subject);
		}
		if (text != null) {
			ib.extras.putString(Intent.EXTRA_TEXT, text);
		}
		Intent intent = ib.build(this);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// The activity is not finished here; it stays until its next onResume, which sees this
		// flag.
		finished = true;
	}

	@Override
	public void onDialogCancelled() {
		// 選択ダイアログがキャンセルされたら何もせずに閉じる
		finish();
	}

}
