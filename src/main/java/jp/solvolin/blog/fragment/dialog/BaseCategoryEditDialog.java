/*
 * Shared base for dialogs that take one category name. It reads the blog ID from its arguments,
 * takes its ResultListener from the target fragment, and builds an AlertDialog whose view is a
 * single-line EditText. A TextWatcher on that field keeps OK enabled only while the text is
 * non-empty, and onStart applies the same rule once the buttons exist. Subclasses supply the title
 * and the OK action, and use showProgress, hideProgress and showToast around their background
 * task.
 */
package jp.solvolin.blog.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import jp.solvolin.android.lib.toast.ToastUtils;
import jp.solvolin.blog.R;

/**
 * カテゴリを編集するするためのダイアログ<p>
 *
 */
public abstract class BaseCategoryEditDialog extends DialogFragment
        implements DialogInterface.OnClickListener {
    private static final String TAG = "BaseCategoryEditDialog";

    /**
     * Subclasses put BLOG_ID under this constant's name in their arguments, and onCreate reads it.
     */
    protected enum CategoryArgKey {
        /** カテゴリを編集したいブログのブログID。 */
        BLOG_ID,
        ;
    }

    public interface ResultListener {
        /**
         * カテゴリの追加・編集成功時に呼び出される。
         */
        void onResult();
    }

    protected Context context;
    protected ResultListener listener;
    protected ProgressDialogFragment progressDialog;
    protected String blogId;
    protected EditText editText;
    private InputTextWatcher textWatcher = new InputTextWatcher();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // getArguments must be non-null here, so the dialog has to be made through a newInstance
        // that sets arguments.
        blogId = args.getString(CategoryArgKey.BLOG_ID.toString());

        new StringBuilder("mBlogId: ").append(blogId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The activity is kept so subclasses can load strings and show toasts from task callbacks.
        context = activity;
        // リスナ
        listener = (ResultListener)getTargetFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ダイアログ作成
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getDialogTitle());
        builder.setPositiveButton(android.R.string.ok, this);
        builder.setNegativeButton(android.R.string.cancel, this);
        builder.setCancelable(false);
        // テキスト入力Viewを設定
        View view = createInputView();
        builder.setView(view);

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // OKボタンを初期化
        updateOkButton();
    }

    /**
     * ダイアログのタイトル文字列を返す。
     *
     * @return　ダイアログのタイトル文字列。
     */
    protected abstract String getDialogTitle();


    protected View createInputView() {
        // テキスト入力View
        editText = new EditText(getActivity());
        editText.setHint(R.string.CategoryEdit_Dialog_AddCategory_EditText_Hint);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setMaxLines(1);
        editText.setSingleLine();
        editText.requestFocus();
        // テキスト入力監視してOKのenable/disableを切り替えるよう設定
        editText.removeTextChangedListener(textWatcher);
        editText.addTextChangedListener(textWatcher);

        return editText;
    }

    /**
     * プログレスを表示する。
     */
    protected final void showProgress() {
        // Only one progress dialog exists at a time: it is created only when the field is null.
        // hideProgress clears the field, so the next call makes a fresh one.
        if (progressDialog == null) {
            // プログレス初期化
            progressDialog = ProgressDialogFragment.newInstance(123, getString(R.string.dialog_please_wait), false);
        }
        // 表示
        progressDialog.show(getFragmentManager(), "progress");
    }

    /**
     * プログレスを閉じる。
     */
    protected final void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * EditTextによる文字列入力の監視。入力されたらOKボタン有効化、なければ無効化
     */
    final class InputTextWatcher implements TextWatcher {
        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // 何もしない
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            // 何もしない
        }

        @Override
        public final void afterTextChanged(Editable s) {
            // 入力されていればOKを有効にする
            updateOkButton();
        }

    }

    /**
     * TextUtils.isEmpty is true for null or length 0, so a name of only spaces counts as text and
     * enables OK.
     */
    private static boolean hasText(String text) {
        return !TextUtils.isEmpty(text);
    }

    /**
     * 文字列が入力されているかをチェックして、OKボタンの有効不可を切り替える。
     */
    private void updateOkButton() {
        String enterText = editText.getText().toString();
        boolean hasText = hasText(enterText);

        // getDialog is null while onCreateDialog is still building, for example when
        // EditCategoryDialog sets the initial text. This method then does nothing, and onStart
        // applies the rule later.
        Dialog dialog = getDialog();
        if (dialog instanceof AlertDialog) {
            // OKボタンの有効・無効を切り替える
            Button okButton = ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE);
            okButton.setEnabled(hasText);
        }
    }

    /**
     * toastを表示。
     *
     * @param msg String
     */
    protected final void showToast(String msg) {
        ToastUtils.showToast(context, msg);
    }
}
