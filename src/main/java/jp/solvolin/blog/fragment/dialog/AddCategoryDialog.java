/*
 * Collects a new category name and, on OK, asks the server to add it to the blog whose ID came in
 * through newInstance. Title, input field and OK-button handling come from BaseCategoryEditDialog.
 * This class adds only the positive-button action: a progress dialog around the add task, then a
 * result callback or a failure toast.
 */
package jp.solvolin.blog.fragment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

import jp.solvolin.blog.R;
import jp.solvolin.blog.api.ApiResponse;
import jp.solvolin.blog.apiwrapper.CategoryAddTask;

/**
 * カテゴリを追加するするためのダイアログ<p>
 *
 */
public class AddCategoryDialog extends BaseCategoryEditDialog {
    private static final String TAG = "AddCategoryDialog";

    @Override
    protected final String getDialogTitle() {
        return getString(R.string.CategoryEdit_Dialog_AddCategory_Title);
    }

    /**
     * 自身を生成する。
     *
     * @param blogId ブログID
     * @return 生成されたダイアログ
     */
    public static AddCategoryDialog newInstance(String blogId) {
        AddCategoryDialog dialog = new AddCategoryDialog();
        // 引数の設定
        Bundle args = new Bundle();
        // The key is the shared CategoryArgKey, so BaseCategoryEditDialog.onCreate can read blogId
        // back.
        args.putString(CategoryArgKey.BLOG_ID.toString(), blogId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // 入力文字列取得
                String categoryName = editText.getText().toString();

                // This guard backs up the disabled OK button: an empty name shows a toast and
                // starts no task.
                if (TextUtils.isEmpty(categoryName)) {
                    // 未入力は追加しない
                    showToast(getString(R.string.BlogPref_Toast_NameIsEmpty));
                    break;
                }

                // カテゴリ追加
                showProgress();
                CategoryAddTask task = new CategoryAddTask(getActivity());
                task.listener = new CategoryAddTask.CategoryAddListener() {
                    @Override
                    public final void onSuccess() {
                        hideProgress();

                        // The listener is null when there is no target fragment, and success then
                        // reports nothing.
                        if (listener != null) {
                            listener.onResult();
                        }
                    }

                    @Override
                    public final void onFailure(List<ApiResponse.ApiError> errors) {
                        // すんなり追加できないので、エラーコード調査
                        hideProgress();

                        // The string comes from context, the activity kept in onAttach, because
                        // the dialog may already be detached when the task reports back.
                        String msg = context.getString(R.string.BlogPref_Toast_FailToCreateCategory); // エラーメッセージ
                        if (errors != null) {
                            for (ApiResponse.ApiError error : errors) {
                                // Any error with code "1009" swaps in the overflow message. Other
                                // codes, or a null list, keep the generic failure text.
                                if ("1009".equals(error.code)) {
                                    msg = context.getString(R.string.BlogPref_Toast_ErrorCategoryOverflow);
                                }
                            }
                        }

                        showToast(msg);
                    }
                };
                // Task arguments are positional: blog ID first, then the category name.
                task.execute((new String[] {blogId, categoryName}));
                break;
            default:
                // do nothing
        }
    }
}
