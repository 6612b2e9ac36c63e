/*
 * Holds the parsed reply of the info/notice call. Gson maps the "response" object into body, whose
 * "info_list" and "notice_list" arrays become two lists of InfoItem, each with a subject, a page
 * URL and a creation stamp. Both lists start empty, so an instance that was never filled still
 * iterates cleanly. toString dumps both lists for logging.
 */
package jp.solvolin.blog.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * info/notice
 */
public class InfoNoticeResponse extends ApiResponse {

	/** レスポンスボディ */
	@Expose @SerializedName("response")
	public InfoNoticeBody body = new InfoNoticeBody();

	public static final class InfoNoticeBody {
		@Expose @SerializedName("info_list")
		public List<InfoItem> infoList = new ArrayList<InfoItem>();

		@Expose @SerializedName("notice_list")
		public List<InfoItem> noticeList = new ArrayList<InfoItem>();
	}

	public static final class InfoItem {
		/** 件名 */
		@Expose @SerializedName("subject")
		public String subject;

		/** お知らせページのURL */
		@Expose @SerializedName("page_url")
		public String pageUrl;

		/** 作成日時 */
		@Expose @SerializedName("createstamp")
		public String createStamp;

		@Override
		public final String toString() {
			// Starts with Object's default class@hash text, so two items with equal fields still
			// print differently.
			return super.toString()
					+ " mSubject=" + subject
					+ " mPageUrl=" + pageUrl
					+ " mCreateStamp=" + createStamp;
		}
	}

	@Override
	public String toString() {
		// Numbering restarts at 0 for each list: two info items and one notice item print as 0 and
		// 1 under "info:", then 0 under "notice:".
		String result = super.toString();
		int infoCount = 0;
		result += "\ninfo:\n";
		for (InfoItem item : body.infoList) {
			result += infoCount + ":" + item.toString() + "\n";
			infoCount++;
		}
		int noticeCount = 0;
		result += "\nnotice:\n";
		for (InfoItem item : body.noticeList) {
			result += noticeCount + ":" + item.toString() + "\n";
			noticeCount++;
		}
		return result;
	}

}
