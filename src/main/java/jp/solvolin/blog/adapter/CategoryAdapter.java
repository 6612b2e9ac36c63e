/*
 * Backs a list or spinner of blog categories. One layout is inflated for rows and another for
 * drop-down items, and each fills the name, the article count and an optional check mark where
 * those views exist. The adapter also tracks a selection of category IDs: toggleSelection adds or
 * removes an ID, and categories that still have articles cannot be selected. The check mark shows
 * only after setCheckVisible(true) and only on selected rows. The adapter does not notify its list
 * of changes itself, so callers must refresh the list after changing the selection or the check
 * setting.
 */
package jp.solvolin.blog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.solvolin.blog.R;
import jp.solvolin.blog.datasets.Category;

public class CategoryAdapter extends BaseAdapter {
    private static final String TAG = "CategoryAdapter";

    /** コンテキスト */
    private final Context context;
    /** 選択されているカテゴリ ID */
    public List<String> selectedIds = new ArrayList<String>();
    /** カテゴリ一覧 */
    public List<Category> categories;
    /** レイアウト ID */
    private int layoutResource;
    /** Drop Down リソース ID */
    public int dropDownLayout;
    /** チェックマークを表示するフラグ */
    private Boolean checkVisible = false;

    public CategoryAdapter(Context context, int layoutResource, List<Category> objects) {
        this.context = context;
        this.layoutResource = layoutResource;
        this.categories = objects;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    public final Category getCategory(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so an ID changes when items are inserted or removed
        // before it.
        return position;
    }

    public final boolean toggleSelection(String categoryId) {
        // indexOfCategory gives -1 for a null or unknown ID, and getCategory(-1) then throws
        // IndexOutOfBoundsException, so the ID must be in the list.
        int index = indexOfCategory(categoryId);
        Category category = getCategory(index);
        // Example: a category with 3 articles returns false and leaves the selection unchanged;
        // one with 0 articles toggles, and both remove and add then return true.
        if (category.getArticleCount() != 0) {
            // 記事を持つカテゴリは選択不可能とする
            return false;
        } else {
            if (selectedIds.contains(categoryId)) {
                return selectedIds.remove(categoryId);
            } else {
                return selectedIds.add(categoryId);
            }
        }
    }

    public final void clearSelection() {
        selectedIds.clear();
    }

    public final int getSelectionCount() {
        return selectedIds.size();
    }

    /**
     * チェックマークを表示するかどうかを設定します
     *
     * @param visible デフォルトは false
     */
    public final void setCheckVisible(boolean visible) {
        checkVisible = visible;
    }

    /**
     * カテゴリ ID が指すインデックスを返します。
     *
     * @param categoryId カテゴリ ID
     * @return 指定したカテゴリ ID が見つからない場合は -1
     */
    public final int indexOfCategory(String categoryId) {
        // A null ID can never match an entry, so it returns -1 without scanning.
        if (categoryId == null) {
            return -1;
        }

        // A linear scan that returns the first match; with duplicate IDs, later entries are never
        // found.
        int i = 0;
        for (Category c : categories) {
            if (categoryId.equals(c.categoryId)) {
                return i;
            }
            ++i;
        }

        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, layoutResource);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, dropDownLayout);
    }

    private View bindView(int position, View view, ViewGroup parent, int layoutResource) {
        // A recycled view is rebound without being inflated again.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(layoutResource, parent, false);
        }
        Category category = getCategory(position);
        // A null entry in the list leaves a recycled view showing the data of its previous row.
        if (category != null) {
            TextView name = (TextView)view.findViewById(android.R.id.text1);
            TextView count = (TextView)view.findViewById(android.R.id.text2);
            ImageView check = (ImageView)view.findViewById(R.id.imageView_check);
            // Every view is optional, so layouts that have only some of text1, text2 and the check
            // image work too.
            if (name != null) {
                name.setText(category.name);
            }
            if (count != null) {
                count.setText(category.articleCount);
            }
            if (check != null) {
                updateCheck(check, category.categoryId);
            }
        }
        return view;
    }

    private void updateCheck(ImageView check, String categoryId) {
        // INVISIBLE keeps the image's space in the layout, so rows do not shift when a check
        // appears or disappears.
        if (checkVisible) {
            if (selectedIds.contains(categoryId)) {
                check.setVisibility(View.VISIBLE);
            } else {
                check.setVisibility(View.INVISIBLE);
            }
        } else {
            check.setVisibility(View.INVISIBLE);
        }
    }
}
