/*
 * Handles the result of posting a reply for ReplyFragment. A success response posts a sticky
 * EmptyMarker and finishes the activity. A bad response or an error shows an alert through the
 * fragment.
 */
package jp.solvolin.blog.fragment;

import java.net.HttpURLConnection;

import org.greenrobot.eventbus.EventBus;

import jp.solvolin.blog.api.CommentCreateResponse;
import jp.solvolin.blog.state.EmptyMarker;

public final class ReplyCallback extends rx.SingleSubscriber {

	final ReplyFragment fragment;

	public ReplyCallback(ReplyFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onSuccess(Object result) {
		CommentCreateResponse data = (CommentCreateResponse) result;
		// A null response, or a responseCode or meta.status other than 200, counts as a failed
		// post.
		if (data == null || data.responseCode != HttpURLConnection.HTTP_OK
				|| data.meta.status != HttpURLConnection.HTTP_OK) {
			fragment.showMessage("投稿に失敗しました。時間をおいて改めてお試しください。");
			return;
		}		
		// The event is posted sticky so a subscriber that registers after the activity finishes
		// still receives it.
		EventBus.getDefault().postSticky(new EmptyMarker());
		fragment.getActivity().finish();
	}

	@Override
	public final void onError(Throwable error) {
		fragment.showMessage("予期せぬエラーが発生しました");
	}
}
