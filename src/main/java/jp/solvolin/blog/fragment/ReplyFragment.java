/*
 * Builds the reply screen through data binding and holds the data a reply needs. onActivityCreated
 * reads the ids from newInstance's arguments and loads the blog and the comment. It sets up the
 * target Entry and the writer Profile and fetches the access token. buildQuote forms a reply body
 * that quotes the comment, and showMessage is how ReplyCallback reports problems.
 */
package jp.solvolin.blog.fragment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.solvolin.blog.R;
import jp.solvolin.blog.apiwrapper.AccessTokenStore;
import jp.solvolin.blog.comment.CommentFragmentBinding;
import jp.solvolin.blog.datasets.BlogInfo;
import jp.solvolin.blog.datasets.Comment;
import jp.solvolin.blog.fragment.dialog.AlertDialogFragment;

public final class ReplyFragment extends BaseFragment {

	public CommentFragmentBinding binding;
	
	public static ReplyFragment newInstance(
			String blogId
				, String articleId
				, String commentId
				) {
		Bundle arg = new Bundle();
		arg.putString("blogId", blogId);
		arg.putString("articleId", articleId);
		arg.putString("commentId", commentId);
		final ReplyFragment f = new ReplyFragment();
        f.setArguments(arg);
		return f;
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		binding = DataBindingUtil
                .inflate(inflater, R.layout.fragment_comment_reply, container, false);
        // Gives the layout binding this fragment, so the layout can reach its public fields and
        // methods.
        binding.setFragment(this);
        return binding.getRoot();
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The arguments are read without a null check, so the fragment must be created with
		// newInstance.
		this.blogId = getArguments().getString("blogId");
		this.articleId = getArguments().getString("articleId");
		this.commentId = getArguments().getString("commentId");
		
		this.blog = BlogInfo.findByBlogId(blogId);
		this.comment = Comment.findByCommentIdAndBlogId(blogId, commentId);
		// The reply goes to the comment's article and is written as the blog (its nickname and URL).
		this.entry = new Entry();
		this.entry.entryId = articleId;
		this.profile = new Profile();
		this.profile.name = blog.nickname;
		this.profile.url = blog.pageUrl;
		this.accessToken = AccessTokenStore.getAccessToken(getActivity());
	}
	

	public String blogId;
	public String articleId;
	private String commentId;
	public BlogInfo blog;
	public Comment comment;
	public Entry entry;
	public Profile profile;
	public String accessToken;

	/** The article a reply is posted to. */
	public static final class Entry {
		public String entryId;
	}

	/** The writer of a reply: a name and a URL. */
	public static final class Profile {
		public String name;
		public String url;
	}
	
	/**
	 * Returns body followed by a blank line and every quoted line prefixed with "> ". Body
	 * "Thanks", writer "Ann" and text "Hi\nyo" give "Thanks\n\n> Annさん\n> \n> Hi\n> yo".
	 */
	public static String buildQuote(String body, String writer, String text) {
		StringBuilder sb = new StringBuilder();
		sb.append(body);
		
		StringBuilder quoteSb = new StringBuilder();
		if (!TextUtils.isEmpty(writer)) {
			quoteSb.append(writer);
			quoteSb.append("さん\n\n");
		}
		if (!TextUtils.isEmpty(text)) {
			quoteSb.append(text);
		}
		// When both writer and text are empty, the body is returned without a quote.
		if (quoteSb.length() > 0) {
			String quoteText = "> " + quoteSb.toString().replaceAll("\n", "\n> ");
			sb.append("\n\n");
			sb.append(quoteText);
		}
		return sb.toString();
	}
	
	
	/**
	 * Shows an alert with just an OK button and the given message; ReplyCallback uses it for
	 * failures.
	 */
	public final void showMessage(String message) {
		new AlertDialogFragment.Builder()
				.setMessage(message)
				.useParentFragment()
				.setPositiveText(getString(android.R.string.ok))
				.build()
				.show(getFragmentManager(), null);
	}
	
}
