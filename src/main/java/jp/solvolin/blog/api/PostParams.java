/*
 * Carries the input for both creating and editing a post; the API classes copy each field into a
 * request parameter of its own. The text fields start as null, and the two sharing settings start
 * at -1, which is what a caller gets by leaving them untouched.
 */
package jp.solvolin.blog.api;

/**
 * 記事作成・更新パラメータ
 */
public final class PostParams {
    /** 	投稿記事のID */
    public String id;
    /** 	記事のタイトル */
    public String subject;
    /** 	記事の本文 */
    public String body;
    /** 	記事の続きを読むの本文 */
    public String bodyMore;
    /** 	記事の概要 */
    public String excerpt;
    /** 	記事のタグ */
    public String keywords;
    /** 	記事の「まとめ」ID */
    public String categoryId;
    /** 	記事の「ジャンル」ID */
    public String genreId;
    /** 	記事の公開日 */
    public String createstamp;
    /** 	公開設定 */
    public String dispFlag;
    /** 	Twitter 投稿設定 **/
    public int postTwitter = -1;
    /** 	Facebook 投稿設定 **/
    public int postFacebook = -1;

    @Override
    public final String toString() {
        // Lists every field after Object's class name and hash code, for logging.
        return super.toString()
                + " mId=" + this.id
                + " mSubject=" + this.subject
                + " mBody=" + this.body
                + " mBodyMore=" + this.bodyMore
                + " mExcerpt=" + this.excerpt
                + " mKeywords=" + this.keywords
                + " mCategoryId=" + this.categoryId
                + " mGenreId=" + this.genreId
                + " mCreatestamp=" + this.createstamp
                + " mDispFlag=" + this.dispFlag
                + " mPostTwitter=" + this.postTwitter
                + " mPostFacebook=" + this.postFacebook
                ;
    }
}
