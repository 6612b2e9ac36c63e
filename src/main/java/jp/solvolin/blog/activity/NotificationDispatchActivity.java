/*
 * Handles a tapped notification. It first cancels that notification, then acts on an int "mode"
 * extra. Mode 10 looks up a saved draft and asks whether to post it again, open it in the editor,
 * or cancel; mode 20 opens a URL in a browser and finishes at once. The draft id read in onCreate
 * is kept in a field because the dialog's button handlers run later and need it. Dialogs come from
 * the activity-managed onCreateDialog, and the activity finishes on any button press or as soon as
 * it is paused, which also covers any other mode.
 */
package jp.solvolin.blog.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import jp.solvolin.blog.R;
import jp.solvolin.blog.apiwrapper.DraftPostHelper;
import jp.solvolin.blog.datasets.DraftArticle;

/**
 * 通知振り分けアクティビティ
 */
public class NotificationDispatchActivity extends FragmentActivity {
    private static final String TAG = NotificationDispatchActivity.class.getSimpleName();

    /**
     * 下書きID
     */
    long draftId = -1L;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        if (intent == null) {
            // 呼び出し元を特定できないため処理しない
            finish();
            return;
        }

        final int mode = intent.getIntExtra("mode", -1);
        final int notificationId = intent.getIntExtra("notification_id", -1);
        // 通知が存在すれば削除
        if (notificationId > 0) {
            final NotificationManager notificationManager =
                    (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
        }

        if (mode == 10) {
            // 下書きの再投稿
            draftId = intent.getLongExtra("draftId", -1);

            String subject = null;
            // A negative id skips the lookup, so subject stays null.
            if (draftId >= 0) {
                final DraftArticle article = DraftArticle.findById(DraftArticle.class, draftId);
                if (article != null) {
                    subject = article.subject;
                }
            }

            // ダイアログ表示
            final Bundle bundle = new Bundle();
            // A null subject, whether the id is missing, the draft is not found, or its subject is
            // null, leads to the error dialog instead of the repost dialog.
            if (subject != null) {
                bundle.putString("subject", subject);
                showDialog(DIALOG_TYPE_ID_POST_AGAIN, bundle);
            }
            else {
                showDialog(DIALOG_TYPE_ID_NOTIFICATION_ERROR, bundle);
            }
        }
        else if (mode == 20) {
            // webページを開く
            final String url = intent.getStringExtra("url");
            // An empty or missing URL opens nothing, but the activity still finishes.
            if (!TextUtils.isEmpty(url)) {
                final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                startActivity(browserIntent);
            }
            // ダイアログを表示せず終了
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Finishing on pause means that leaving the dialog, for example with Home, closes the
        // activity rather than keeping it in the background.
        finish();
    }

    @Override
    protected Dialog onCreateDialog(final int id, final Bundle bundle) {
        if (id == DIALOG_TYPE_ID_POST_AGAIN) {
            // The subject comes from the Bundle given to showDialog and is shown in quotes below
            // the message.
            final String subject = bundle.getString("subject");
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.notification_dialog_title_post_again);
            builder.setMessage(
                    getString(R.string.notification_dialog_message_post_again) + "\n\n" +
                    "\"" + subject + "\"");
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialog, final int which) {
                    // Only the draft id is passed here; the draft was found when the dialog was
                    // built.
                    DraftPostHelper.queuePost(NotificationDispatchActivity.this, draftId);

                    dialog.dismiss();

                    finish();
                }
            });
            builder.setNeutralButton(
                    getString(R.string.notification_dialog_button_check_article),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dialog, final int which) {
                            // The draft is looked up again at click time. If it is gone, the
                            // editor is not opened, but the activity still finishes.
                            final DraftArticle article = DraftArticle.findById(DraftArticle.class, draftId);
                            if (article != null) {
                                startActivity(new EditorActivity.IntentBuilder(article.blogId)
                                        .setDraftId(draftId).build(NotificationDispatchActivity.this));
                            }

                            dialog.dismiss();

                            finish();
                        }
                    });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();

                    finish();
                }
            });

            return builder.create();
        }
        else if (id == DIALOG_TYPE_ID_NOTIFICATION_ERROR) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.notification_dialog_title_error);
            builder.setMessage(R.string.notification_dialog_message_id);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();

                    finish();
                }
            });

            return builder.create();
        }

        // Unknown ids fall back to the default handling.
        return super.onCreateDialog(id, bundle);
    }

    /**
     * Dialog ids used by showDialog in onCreate and matched in onCreateDialog.
     */
    private static final int DIALOG_TYPE_ID_POST_AGAIN = 1;
    private static final int DIALOG_TYPE_ID_NOTIFICATION_ERROR = 2;
}
