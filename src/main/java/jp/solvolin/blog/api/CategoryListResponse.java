/*
 * Gson target for the category list reply. The "response" object carries the default category's
 * name and id plus a "category_list" array. toString prints the defaults followed by a numbered
 * list.
 */
package jp.solvolin.blog.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

// カテゴリ一覧レスポンス。blog.solvolin.jp専用。
public class CategoryListResponse extends ApiResponse
{
    /**
     * Initialized so that default-constructed instances from non-200 replies print and iterate
     * without null checks.
     */
    @SerializedName("response") @Expose public CategoryListBody response = new CategoryListBody();

    @Override public String toString()
    {
        String result = super.toString() +
            " mResponse.mDefaultCategoryName=" + response.mDefaultCategoryName +
            " mResponse.mDefaultCategoryId=" + response.defaultCategoryId;

        // Example with one category: "\ncategory:\n0:...\n" is appended after the default name and
        // id.
        String categories = "\ncategory:\n";
        int k = 0;
        for (CategoryInfo category : response.items)
        {
            categories += k + ":" + category.toString() + "\n";
            ++k;
        }

        result += categories;

        return result;
    }

    public static final class CategoryListBody
    {
        @SerializedName("default_category_name") @Expose public String mDefaultCategoryName;
        @SerializedName("default_category_id") @Expose public String defaultCategoryId;
        /**
         * Starts empty, so the toString loop works when no list is set.
         */
        @SerializedName("category_list") @Expose public List<CategoryInfo> items = new ArrayList<CategoryInfo>();
    }

    public static final class CategoryInfo
    {
        @SerializedName("id") @Expose public String id;
        @SerializedName("name") @Expose public String name;
        @SerializedName("article_count") @Expose public String articleCount;
        @SerializedName("sort_number") @Expose public String sortNumber;

        @Override public final String toString()
        {
            // Begins with Object's class@hash text, then each field with an m-prefixed label.
            String result = super.toString() +
                " mId=" + id +
                " mName=" + name +
                " mArticleCount=" + articleCount +
                " mSortNumber=" + sortNumber;
            return result;
        }
    }

}
