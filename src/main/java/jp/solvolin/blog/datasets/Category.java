/*
 * Maps a blog category to the tbl_category table and passes it between components as a Parcelable.
 * findByBlogId loads one blog's categories in display order. getArticleCount turns the stored
 * count text into an int, using -1 when it is unset. The Parcel methods write and read six fields
 * in one order.
 */
package jp.solvolin.blog.datasets;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Collections;
import java.util.List;

@Table(id = "_id", name = "tbl_category")
public class Category extends BaseModel implements Parcelable {

    private static final String TAG = "Category";

    /** カテゴリーID */
    @Column(name = "category_id")
    public String categoryId;

    /** カテゴリー名 */
    @Column(name = "name")
    public String name;

    /** 記事数 */
    @Column(name = "article_count")
    public String articleCount;

    /** ソート番号 */
    @Column(name = "sort_number")
    public String sortNumber;

    /** デフォルトカテゴリー */
    @Column(name = "default_category")
    public int defaultCategory;

    /** ブログID */
    @Column(name = "blog_id")
    public String blogId;

    public Category() {}

    @Override
    public String toString() {
        return super.toString()
                + " mCategoryId=" + categoryId
                + " mName=" + name
                + " mArticleCount=" + articleCount
                + " mSortNumber=" + sortNumber
                + " mDefaultCategory=" + defaultCategory;
    }

    /** ブログIDからカテゴリを取得する */
    public static List<Category> findByBlogId(String blogId) {
        if (blogId == null) {
            // A null blog id returns Collections.emptyList, which is immutable, instead of
            // querying.
            return Collections.emptyList();
        } else {
            // The default category sorts first when its flag is higher than the others, then the
            // rest follow by sort_number ascending.
            return findList(Category.class
                    , "blog_id = ?"
                    , new String[] { String.valueOf(blogId) }
                    , "default_category DESC, sort_number ASC");
        }
    }

    /** 記事数を取得する。未設定の場合は-1を返す */
    public final int getArticleCount() {
        // 記事数
        if (articleCount == null) {
            return -1;
        } else {
            // The count is stored as text; a value that is not a plain integer makes parseInt
            // throw NumberFormatException.
            return Integer.parseInt(articleCount);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(categoryId);
        parcel.writeString(name);
        parcel.writeString(articleCount);
        parcel.writeString(sortNumber);
        // blogId is written before defaultCategory; the Parcel constructor reads in this same
        // order.
        parcel.writeString(blogId);
        parcel.writeInt(defaultCategory);
    }

    private Category(Parcel parcel) {
        categoryId = parcel.readString();
        name = parcel.readString();
        articleCount = parcel.readString();
        sortNumber = parcel.readString();
        blogId = parcel.readString();
        defaultCategory = parcel.readInt();
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel parcel) {
            return new Category(parcel);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
