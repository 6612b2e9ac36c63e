/*
 * Renames an existing category. newInstance stores the blog ID, category ID and current name as
 * arguments, onCreate and createInputView read them back, and the OK button starts a rename task.
 * The field starts filled with the current name, so OK is enabled from the start, and emptying the
 * field disables it again. Success is reported through the base class's ResultListener, and
 * failure by a toast.
 */
package jp.solvolin.blog.fragment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import jp.solvolin.blog.R;
import jp.solvolin.blog.apiwrapper.CategoryRenameTask;

/**
 * カテゴリを編集するするためのダイアログ<p>
 *
 */
public class EditCategoryDialog extends BaseCategoryEditDialog {
    private static final String TAG = "EditCategoryDialog";

    /**
     * Keys are the constants' names, stored beside the base class's BLOG_ID key in the same
     * Bundle.
     */
    enum EditCategoryArgKey {
        /** 編集したいカテゴリID。 */
        CATEGORY_ID,
        /** 編集元のカテゴリ名。 */
        CATEGORY_NAME,
        ;
    }

    private String categoryId;

    @Override
    protected final String getDialogTitle() {
        return getString(R.string.CategoryEdit_Dialog_EditCategory_Title);
    }

    /**
     * 自身を生成する。
     *
     * @param blogId ブログID
     * @param categoryId カテゴリID
     * @param categoryName カテゴリ名
     * @return 生成されたダイアログ
     */
    public static EditCategoryDialog newInstance(String blogId, String categoryId, String categoryName) {
        EditCategoryDialog dialog = new EditCategoryDialog();
        // 引数の設定
        Bundle args = new Bundle();
        args.putString(CategoryArgKey.BLOG_ID.toString(), blogId);
        args.putString(EditCategoryArgKey.CATEGORY_ID.toString(), categoryId);
        args.putString(EditCategoryArgKey.CATEGORY_NAME.toString(), categoryName);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        categoryId = args.getString(EditCategoryArgKey.CATEGORY_ID.toString());
    }

    @Override
    protected final View createInputView() {
        // The base method creates the field, hooks up the watcher and stores it in editText. This
        // override only prefills it with the current name.
        EditText editText = (EditText)super.createInputView();

        Bundle bundle = getArguments();
        String categoryName = bundle.getString(EditCategoryArgKey.CATEGORY_NAME.toString());
        editText.setText(categoryName);

        return editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // 入力文字列取得
                String categoryName = editText.getText().toString();

                // Guard for an emptied field: no task runs and a toast is shown instead.
                if (TextUtils.isEmpty(categoryName)) {
                    showToast(getString(R.string.BlogPref_Toast_NameIsEmpty));
                    break;
                }

                // カテゴリ名変更
                showProgress();
                CategoryRenameTask task = new CategoryRenameTask(getActivity());
                task.listener = new CategoryRenameTask.CategoryRenameListener() {
                    @Override
                    public final void onSuccess() {
                        hideProgress();

                        if (listener != null) {
                            listener.onResult();
                        }
                    }

                    @Override
                    public final void onFailure() {
                        hideProgress();

                        // context is the activity stored in onAttach. Unlike the add dialog, no
                        // error codes are checked, so every failure gets the same message.
                        String msg = context.getString(R.string.BlogPref_Toast_FailToEditCategory);
                        showToast(msg);
                    }
                };
                // Task arguments are positional: blog ID, category ID, then the new name.
                task.execute((new String[] { blogId, categoryId, categoryName }));
                break;
            default:
                // do nothing
        }
    }
}
