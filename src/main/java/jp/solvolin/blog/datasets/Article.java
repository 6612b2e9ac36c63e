/*
 * Maps one blog article to the tbl_article table and moves it between components as a Parcelable.
 * Lookups go through the inherited findFirst query helper. The body HTML is read two ways.
 * getBodyWithoutPhotos strips the app's photo block so edits can be compared. getImages parses
 * that same block to list the posted photos. The create stamp is kept as text, parsed back with
 * Joda-Time in either of two layouts, and written in the one with a 'T'. copy gives a shallow
 * clone, and the Parcel methods write and read the same seventeen fields in one fixed order.
 */
package jp.solvolin.blog.datasets;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.ArrayList;
import java.util.regex.Pattern;

import jp.solvolin.blog.apiwrapper.ImageInfo;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

@Table(id = "_id", name = "tbl_article")
public class Article extends BaseModel implements Parcelable, Cloneable {

	private static final String TAG = "Article";

	/** 記事ID */
	@Column(name = "article_id")
	public String articleId;

	/** 記事タイトル */
	@Column(name = "subject")
	public String subject;

	/** 記事内容 */
	@Column(name = "body")
	public String body;

	/** 記事内容（追記） */
	@Column(name = "body_more")
	public String bodyMore;

	/** 記事の抜粋 */
	@Column(name = "excerpt")
	public String excerpt;

	/** キーワード */
	@Column(name = "keywords")
	public String keywords;

	/** カテゴリーID */
	@Column(name = "category_id")
	public String categoryId;

	/** ジャンルID */
	@Column(name = "genre_id")
	public String genreId;

	/** 作成日時 */
	@Column(name = "createstamp")
	public String createStamp;

	/** 公開ステータス */
	@Column(name = "disp_flag")
	public String dispFlag;

	/** Twitter投稿 */
	@Column(name = "post_twitter")
	public int postTwitter = -1;

	/** Facebook投稿 */
	@Column(name = "post_facebook")
	public int postFacebook = -1;

	/** トラックバック受付フラグ */
	@Column(name = "accept_tb")
	public String acceptTb;

	/** コメント受付フラグ */
	@Column(name = "accept_comment")
	public String acceptComment;

	/** 改行をブレイクに変換 */
	@Column(name = "convert_breaks")
	public String convertBreaks;

	/** 記事タイムスタンプ */
	@Column(name = "timestamp")
	public String timestamp;

	/** ブログID */
	@Column(name = "blog_id")
	public String blogId;

	public Article() {}

	@Override
	public String toString() {
		return super.toString()
				+ " mArticleId=" + articleId
				+ " mSubject=" + subject
				+ " mBody=" + body
				+ " mBodyMore=" + bodyMore
				+ " mExcerpt=" + excerpt
				+ " mKeywords=" + keywords
				+ " mCategoryId=" + categoryId
				+ " mGenreId=" + genreId
				+ " mCreatestamp=" + createStamp
				+ " mDispFlag=" + dispFlag
				+ " mPostTwitter=" + postTwitter
				+ " mPostFacebook=" + postFacebook
				+ " mBlogId=" + blogId
				+ " mAcceptTb=" + acceptTb
				+ " mAcceptComment=" + acceptComment
				+ " mConvertBreaks=" + convertBreaks
				+ " mTimestamp=" + timestamp;
	}

	public static Article findByBlogAndArticleId(String blogId, String articleId) {
		// Returns the first row matching both ids; the same article id under another blog is not
		// matched.
		return findFirst(Article.class, "blog_id = ? AND article_id = ?", new String[]{ blogId, articleId});
	}

	public static boolean isSameArticle(Article article1, Article article2) {
		// Equality covers only category, subject and body without photos; other fields such as
		// bodyMore, excerpt or flags are ignored. TextUtils.equals treats two nulls as equal.
		if (!TextUtils.equals(article1.categoryId, article2.categoryId)) {
			return false;
		}
		if (!TextUtils.equals(article1.subject, article2.subject)) {
			return false;
		}
		// A null body and an empty body both reduce to "" here, so they compare as the same.
		if (!TextUtils.equals(article1.getBodyWithoutPhotos(), article2.getBodyWithoutPhotos())) {
			return false;
		}
		return true;
	}

	/**
	 * Androidアプリでアップロードした写真部分を除いた本文を取得する。
	 */
	public final String getBodyWithoutPhotos() {
		// Null or empty bodies return "" rather than null, so callers can compare results
		// directly.
		if (TextUtils.isEmpty(body)) {
			return "";
		}
		// Without DOTALL, '.' stops at line breaks, so a match must begin and end on one line;
		// being greedy, it runs to the last "</div>" on that line. MULTILINE only changes ^ and $,
		// which this pattern does not use.
		String removedPhoto = Pattern.compile("<div class=\"android-app-photo\">.*</div>", Pattern.MULTILINE).matcher(body).replaceAll("");
		// 末尾の改行を取り除く
		int afterLength = removedPhoto.length();
		// Trims every trailing '\n' left by the removal: "text\n<div
		// class=\"android-app-photo\">x</div>\n\n" becomes "text\n\n\n" and then "text".
		while (afterLength > 0 && removedPhoto.charAt(afterLength - 1) == '\n') {
			afterLength--;
			if (afterLength <= 0) {
				break;
			}
		}
		removedPhoto = removedPhoto.substring(0, afterLength);
		return removedPhoto;
	}


	/** 記事に投稿された写真 */
	public final ArrayList<ImageInfo> getImages() {
		ArrayList<ImageInfo> ret;
		// A null body returns an empty list, not null.
		if (body == null) {
			ret = new ArrayList<ImageInfo>();
			return ret;
		} else {
			ret = new ArrayList<ImageInfo>();
		}

		HtmlCleaner cleaner = new HtmlCleaner();
		// HtmlCleaner repairs loose HTML into a tree so XPath can run on it.
		TagNode cleaned = cleaner.clean(body);

		try {
			// Selects links inside list items of a ul under the photo div; links elsewhere in the
			// body are not counted.
			Object[] nodes = cleaned.evaluateXPath("//div[@class=\"android-app-photo\"]/ul//li/a");
			for (Object obj : nodes) {
				TagNode node = (TagNode) obj;
				// Links without href are skipped, since the href is the image's path.
				if (node.getAttributeByName("href") == null) {
					continue;
				}
				ImageInfo imageInfo = new ImageInfo(node.getAttributeByName("href"));
				// Thumbnail path and name are filled only when the link's first child element is
				// an img; otherwise only the href is set.
				if (node.getChildTagList().size() > 0) {
					TagNode imgNode = node.getChildTagList().get(0);
					if (imgNode.getName().equals("img")) {
						imageInfo.thumbnailPath = imgNode.getAttributeByName("src");
						imageInfo.imageName = imgNode.getAttributeByName("alt");
					}
				}
				ret.add(imageInfo);
			}
		} catch (XPatherException e) {
			// An XPath failure is printed and whatever list was built so far is returned.
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 作成日時を取得する
	 */
	public final DateTime getCreateTime() {
		// A null stamp returns null without parsing.
		if (createStamp == null) {
			return null;
		}

		String fmt;
		// A stamp with a 'T' takes the ISO-style layout, otherwise a space separates date and
		// time; both need seconds.
		if (createStamp.contains("T")) {
			fmt = "yyyy-MM-dd'T'HH:mm:ss";
		} else {
			fmt = "yyyy-MM-dd HH:mm:ss";
		}
		{
			DateTime parsed;
			DateTimeFormatter formatter = DateTimeFormat.forPattern(fmt);
			try {
				// A stamp that fits neither layout returns null instead of throwing.
				parsed = formatter.parseDateTime(createStamp);
			} catch (IllegalArgumentException e) {
				parsed = null;
			}
			return parsed;
		}
	}

	/** 手動で作成日時を指定する */
	public final void setCreateStamp(DateTime dateTime) {
		// Writes the layout with a 'T' and seconds, which getCreateTime reads back through its 'T'
		// branch.
		createStamp = dateTime.toString(ISODateTimeFormat.dateHourMinuteSecond());
	}

	/**
	 * Object.clone copies every field, inherited ones included, shallowly; since Article is
	 * Cloneable, the null branch is only a fallback.
	 */
	public final Article copy() {
		try {
			return (Article) super.clone();
		} catch (CloneNotSupportedException ignored) {
			return null;
		}
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Writes seventeen fields. The Parcel constructor must read them in exactly this order and
		// with the same types, or values shift into the wrong fields. Fields of the base model are
		// not written.
		parcel.writeString(articleId);
		parcel.writeString(subject);
		parcel.writeString(body);
		parcel.writeString(bodyMore);
		parcel.writeString(excerpt);
		parcel.writeString(keywords);
		parcel.writeString(categoryId);
		parcel.writeString(genreId);
		parcel.writeString(createStamp);
		parcel.writeString(dispFlag);
		parcel.writeInt(postTwitter);
		parcel.writeInt(postFacebook);
		parcel.writeString(acceptTb);
		parcel.writeString(acceptComment);
		parcel.writeString(convertBreaks);
		parcel.writeString(timestamp);
		parcel.writeString(blogId);
	}

	private Article(Parcel parcel) {
		articleId = parcel.readString();
		subject = parcel.readString();
		body = parcel.readString();
		bodyMore = parcel.readString();
		excerpt = parcel.readString();
		keywords = parcel.readString();
		categoryId = parcel.readString();
		genreId = parcel.readString();
		createStamp = parcel.readString();
		dispFlag = parcel.readString();
		postTwitter = parcel.readInt();
		postFacebook = parcel.readInt();
		acceptTb = parcel.readString();
		acceptComment = parcel.readString();
		convertBreaks = parcel.readString();
		timestamp = parcel.readString();
		blogId = parcel.readString();
	}

	/**
	 * Rebuilds Article instances through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
		@Override
		public Article createFromParcel(Parcel parcel) {
			return new Article(parcel);
		}

		@Override
		public Article[] newArray(int size) {
			return new Article[size];
		}
	};


}
