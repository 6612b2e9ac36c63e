/*
 * Edits one blog article. The fragment looks up the blog from the id in its arguments and binds
 * views for the title, body, category, Twitter checkbox, photo strip and post timestamp. Photo
 * picking, photo removal and rich body editing are handed to the host activity through
 * EditorFragmentListener. refreshAll runs on every onStart and after setRichText, and pushes the
 * draft article, any pending rich text, the category choice, the timestamp and the photo list into
 * the views. prepareArticle checks that the title and body are non-empty, then copies the view
 * state into an Article; otherwise it marks the empty fields and returns null.
 */
package jp.solvolin.blog.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.solvolin.android.lib.dialog.DateTimePickerFragment;
import jp.solvolin.android.lib.image.Analytics;
import jp.solvolin.android.lib.image.BundleUtils;
import jp.solvolin.android.lib.toast.ToastUtils;
import jp.solvolin.android.lib.util.IntentHelper;
import jp.solvolin.blog.R;
import jp.solvolin.blog.SolvolinBlogApplication;
import jp.solvolin.blog.adapter.CategoryAdapter;
import jp.solvolin.blog.api.ApiUrls;
import jp.solvolin.blog.apiwrapper.ImageInfo;
import jp.solvolin.blog.datasets.Article;
import jp.solvolin.blog.datasets.BlogInfo;
import jp.solvolin.blog.datasets.Category;
import jp.solvolin.blog.fragment.dialog.AlertDialogFragment;
import jp.solvolin.blog.fragment.richeditor.HtmlSpanConverter;
import jp.solvolin.blog.fragment.richeditor.ImageSpanHelper;
import jp.solvolin.blog.manager.BlogManager;
import jp.solvolin.blog.task.BlogResultHolder;
import jp.solvolin.blog.view.ImageInfoView;

import org.joda.time.DateTime;

/**
 * <pre>
 * 記事編集のフラグメント
 * </pre>
 */
public class EditorFragment extends Fragment implements android.support.v4.app.FragmentManager.OnBackStackChangedListener,
		DateTimePickerFragment.OnDateTimeSetListener, AlertDialogFragment.ButtonListener {
	
	// タグ
	private static final String TAG = "EditorFragment";
	
	/**
	 * Keys for the arguments and saved-state bundles; each entry is stored under the constant's
	 * toString() name.
	 */
	enum ArgumentKey {
		BLOG_ID, DATETIME, CATEGORY_LIST, CATEGORY_SELECTED,
	}
	
	/**
	 * Read from the arguments in onCreate and used in onCreateView to look up the blog, so it must
	 * be set before the view is built.
	 */
	private String blogId;
	
	/** ブログ情報 */
	BlogInfo blog;
	
	/** 編集中の記事 */
	public Article article;
	
	/** 投稿日時 */
	public DateTime timestamp = DateTime.now();
	
	// レイアウト
	private LinearLayout photoList;
	public EditText titleInput;
	public EditText bodyInput;
	private Spinner categorySpinner;
	private ImageButton addPhotoButton;
	private TextView postTwitterLabel;
	CheckBox postTwitterSwitch;
	private Button timestampView;
	private ImageButton timestampButton;
	
	/** カテゴリ一覧 */
	public ArrayList<Category> categories;
	
	/** カテゴリ選択位置 */
	Integer selectedCategoryPosition;
	
	/** カテゴリのアダプタ */
	private CategoryAdapter categoryAdapter;
	
	/** 書式付きテキスト */
	private Spannable richText;
	
	/**
	 * インスタンスを生成する。
	 * 主に引数の設定をしている。
	 * @param blogId blogId
	 * @return
	 */
	public static EditorFragment newInstance(String blogId) {
		// The id goes into the arguments bundle rather than a field, so it is still present when
		// the system recreates the fragment and onCreate reads it back.
		EditorFragment fragment = new EditorFragment();
		Bundle args = new Bundle();
		args.putString(ArgumentKey.BLOG_ID.toString(), blogId);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 初期化：引数
		if (getArguments() != null) {
			blogId = getArguments().getString(ArgumentKey.BLOG_ID.toString());
		}
		// savedInstanceStateからの復元
		if (savedInstanceState != null) {
			// Restored values replace the DateTime.now() default; a null timestamp stays null and
			// is shown as immediate posting by updateTimestampText.
			timestamp = (DateTime) savedInstanceState.getSerializable(
					ArgumentKey.DATETIME.toString());
			categories = savedInstanceState.getParcelableArrayList(
					ArgumentKey.CATEGORY_LIST.toString());
			// A restored position takes priority in selectCategory over the draft article's
			// category.
			selectedCategoryPosition = BundleUtils.getInteger(savedInstanceState,
					ArgumentKey.CATEGORY_SELECTED.toString());
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// 各種データを保存する
		outState.putSerializable(ArgumentKey.DATETIME.toString(), timestamp);
		outState.putParcelableArrayList(ArgumentKey.CATEGORY_LIST.toString(), categories);
		// Stores the spinner's current position, so categorySpinner must already be bound by
		// onCreateView when this runs.
		outState.putInt(ArgumentKey.CATEGORY_SELECTED.toString(),
				categorySpinner.getSelectedItemPosition());
	}
	
	/**
	 * The blog is looked up first because several listeners and the initial checkbox state read
	 * it. At the end, the Twitter box starts checked only if the blog has Twitter enabled. It then
	 * follows the draft's postTwitter == 1, or the blog's default "1" when there is no draft.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// ブログ情報を取得する
		blog = BlogManager.getInstance(getActivity().getApplicationContext()).findBlogById(blogId);
		
		// レイアウトを準備する
		View view = inflater.inflate(R.layout.fragment_editor, container, false);
		// タイトルと本文
		photoList = (LinearLayout) view.findViewById(R.id.EditorActivity_LinearLayout_PhotoList);
		titleInput = (EditText) view.findViewById(R.id.EditorActivity_EditText_Title);
		bodyInput = (EditText) view.findViewById(R.id.EditorActivity_EditText_Article);
		
		// カテゴリの切り替え
		categorySpinner = (Spinner) view.findViewById(R.id.EditorActivity_Spinner_Category);
		// 写真追加ボタン
		addPhotoButton = (ImageButton) view.findViewById(R.id.EditorActivity_Button_AddPhoto);
		
		// Twitter投稿
		postTwitterLabel = (TextView) view.findViewById(R.id.EditorActivity_TextView_PostTwitter);
		postTwitterSwitch = (CheckBox) view.findViewById(R.id.EditorActivity_Switch_PostTwitter);
		
		// タイムスタンプ
		timestampView = (Button) view.findViewById(R.id.EditorActivity_TextView_Timestamp);
		timestampButton = (ImageButton) view.findViewById(R.id.EditorActivity_Button_Timestamp);
		
		// 操作方法を準備する
		// タイトル
		titleInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down Enter is consumed, moving focus to the body so no newline
				// enters the title; every other key returns false and reaches the EditText
				// normally.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
					(keyCode == KeyEvent.KEYCODE_ENTER)) {
					// フォーカスを本文へ移動:
					bodyInput.requestFocus();
					return true;
				}
				return false;
			}
		});
		// 本文
		bodyInput.setLongClickable(false);
		// The body is not typed into here, since long-click is off. A click hands its view id and
		// current Spannable to the host for rich editing, and edited text can come back through
		// setRichText.
		bodyInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// リッチエディタの画面を開く
				listener.onBodyTextEntered(bodyInput.getId(), bodyInput.getText());
			}
		});
		
		// Twitter
		postTwitterLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling from the label fires the same checked-change listener as tapping the
				// box itself.
				postTwitterSwitch.toggle();
			}
		});
		
		// 写真の追加
		addPhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Analytics
				Analytics.getInstance((SolvolinBlogApplication) getActivity().getApplication())
					.sendEvent("Editor", "Click", "AddPhoto");
				
				// The ten-photo limit is checked against the host's photo list together with the
				// body text; at the limit only a toast is shown.
				if (ImageSpanHelper.isPhotoLimitReached(listener.getPhotoList(),
						bodyInput.getText())) {
					ImageSpanHelper.showMaxPhotosToast(getActivity());
				} else {
					listener.onAddPhotoRequested();
				}
			}
		});
		
		// Twitter
		postTwitterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton s, boolean isChecked) {
				// 未設定の場合：設定画面にて設定を促す
				if (isChecked && !blog.isTwitterEnabled()) {
					AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
					AlertDialogFragment dialog = builder.setDialogId(300)
							.setTitle(getString(R.string.Editor_Dialog_SnsPosting_Title))
							.setMessage(getString(R.string.Editor_Dialog_SnsPosting_Message))
							.setPositiveText(getString(R.string.Editor_Dialog_SnsPosting_Positive))
							.setNegativeText(getString(R.string.Editor_Dialog_SnsPosting_Negative))
							.useParentFragment()
							.build();
					dialog.show(getChildFragmentManager(), "dialog");
					
					// OFFに戻す
					s.setChecked(false);
				}
			}
		});
		// タイムスタンプ
		timestampView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null timestamp means immediate posting; the picker then starts from now, and
				// the field becomes now even if the user cancels.
				if (timestamp == null) {
					timestamp = DateTime.now();
				}
				
				// 投稿日時の選択
				DateTimePickerFragment picker = DateTimePickerFragment.newInstance(timestamp);
				android.support.v4.app.FragmentManager manager = getChildFragmentManager();
				// The picker is set up for both date and time and added through the child manager
				// without the back stack; its result comes back through onDateTimeSet.
				picker.dateOnly = false;
				picker.showTime = true;
				android.support.v4.app.FragmentTransaction transaction = manager.beginTransaction();
				transaction.add(picker, "date_picker");
				transaction.commit();
			}
		});
		timestampButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets to the current moment rather than to null, so the label shows a concrete
				// date and time after the reset.
				timestamp = DateTime.now();
				ToastUtils.showToast(getActivity(),
						getString(R.string.Editor_Toast_ResetTimestamp));
				updateTimestampText();
			}
		});
		
		// カテゴリのスピナー
		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Records the user's choice so later refreshes keep it instead of re-selecting the
				// draft's category.
				selectedCategoryPosition = position;
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// 何もしない
			}
		});
		
		// カテゴリ一覧を設定する
		if (categories != null) {
			// The adapter is built here only when categories were restored from saved state;
			// otherwise categoryAdapter stays unset until setupCategoryAdapter is called.
			setupCategoryAdapter();
		}
		// Twitter投稿の初期状態を設定する
		postTwitterSwitch.setChecked(
				blog.isTwitterEnabled() ?
						article != null ? article.postTwitter == 1 : "1".equals(blog.postTwitter) : false);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Syncs the bar once for the current back stack, then listens for changes; onDestroyView
		// removes the listener.
		super.onActivityCreated(savedInstanceState);
		// ActionBarの表示を更新する
		onBackStackChanged();
		
		// BackStackの変更を監視する
		getFragmentManager().addOnBackStackChangedListener(this);
	}
	
	/**
	 * ActionBarを更新する。
	 * バックスタックの状態に応じてActionBarの表示を切り替える。
	 */
	@Override
	public final void onBackStackChanged() {
		// The host must be an AppCompatActivity, or this cast throws; with no support action bar
		// there is nothing to update.
		android.support.v7.app.ActionBar bar = ((android.support.v7.app.AppCompatActivity) getActivity()).getDelegate().getSupportActionBar();
		if (bar == null) {
			return;
		}
		// With an empty back stack the bar is shown, otherwise hidden; this runs again on every
		// back stack change registered below.
		if (getFragmentManager().getBackStackEntryCount() == 0) {
			bar.show();
		} else {
			bar.hide();
		}
	}
	
	/**
	 * タイムスタンプの表示を更新する。
	 * 日時が未指定の場合は即時投稿とみなし、それ以外はユーザが指定した日時を表示する。
	 */
	final void updateTimestampText() {
		// Placeholders year, month (1 to 12), day, hour (0 to 23) and minute are filled from the
		// timestamp into the string template.
		CharSequence text;
		if (timestamp == null) {
			text = getString(R.string.Editor_View_Timestamp_Immediately);
		} else {
			text = com.squareup.phrase.Phrase.from(getString(R.string.Editor_View_Timestamp_DateTime))
					.put("year", timestamp.getYear())
					.put("month", timestamp.getMonthOfYear())
					.put("day", timestamp.getDayOfMonth())
					.put("hour", timestamp.getHourOfDay())
					.put("minute", timestamp.getMinuteOfHour())
					.format()
					.toString();
		}
		timestampView.setText(text);
	}
	
	@Override
	public void onStart() {
		// Runs on every start, so returning from the rich editor or photo picker re-reads the
		// draft, the pending rich text and the host's photo list.
		super.onStart();
		
		// 表示を更新する
		refreshAll();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// Every transition fades, whatever transit and nextAnim request.
		if (enter) {
			return AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
		} else {
			return AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
		}
	}
	
	/**
	 * 処理を委譲するためのリスナ
	 */
	EditorFragmentListener listener;
	
	/**
	 * 処理を委譲するためのリスナ
	 */
	public interface EditorFragmentListener {
		/**
		 * 写真を追加する。
		 */
		void onAddPhotoRequested();
		
		/**
		 * 写真を削除する。
		 * @param index インデックス
		 */
		void onPhotoRemoved(int index);
		
		/**
		 * 本文の入力完了。
		 * @param id ソース
		 * @param input 入力された本文
		 */
		void onBodyTextEntered(int id, Spannable input);
		
		/**
		 * 写真リストの取得
		 * @return 写真リスト
		 */
		List<ImageInfo> getPhotoList();
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		try {
			// The host activity, not the passed context, must implement the interface; otherwise
			// the cast fails and is rethrown naming the activity.
			listener = (EditorFragmentListener) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString() + " must implement EditorFragmentListener");
		}
	}
	
	@Override
	public void onDestroyView() {
		// Paired with onActivityCreated, so a recreated view registers the listener once.
		getFragmentManager().removeOnBackStackChangedListener(this);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		
		// Cleared on detach so renderPhotos returns early instead of calling a host that is gone.
		listener = null;
	}
	
	// ダイアログのボタンクリック
	@Override
	public final void onButtonClick(int dialogId, int which) {
		switch (dialogId) {
		case 300 :	// Twitter設定の確認ダイアログ
			// The positive button clears the subject held in BlogResultHolder and opens the blog's
			// service edit URL, where Twitter posting can be set up.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// 保持しているデータをクリアする
				BlogResultHolder.getInstance().subject = null;
				IntentHelper.viewUrl(getActivity(),
						ApiUrls.buildSwitchUrl(ApiUrls.SERVICE_EDIT_URL, blog.blogId));
			}
			break;
		}
	}
	
	// 日時のフラグメントリスナ
	@Override
	public final void onDateTimeSet(DateTime dateTime) {
		timestamp = dateTime;
		updateTimestampText();
	}
	
	/**
	 * 記事をフィルリングする。
	 * @param base 設定する記事のベース
	 * @return 記事
	 */
	public final Article prepareArticle(Article base) {
		// 検証する
		SparseArray<String> errors = validateInput();
		
		// 戻り値を決める
		Article article = null;
		// A null return means validation failed and the errors are already shown on the fields;
		// callers must check for null.
		if (errors.size() == 0) {
			// 検証結果がOKの場合のみfillする
			article = fillArticle(base);
		} else {
			// 検証結果が問題あり：エラーを表示する
			showErrors(errors);
		}
		return article;
	}
	
	/**
	 * 記事をフィルリングする。
	 * @param base 設定するベース記事
	 * @return 記事
	 */
	public final Article fillArticle(Article base) {
		// base指定がある場合はそのコピーをベース記事として使う
		Article article = new Article();
		// Fields below are written onto base.copy() rather than base itself; with no base a fresh
		// Article is filled.
		if (base != null) {
			article = base.copy();
		}
		
		// 入力値をフィルする
		article.blogId = blog.blogId;
		article.subject = titleInput.getText().toString();
		// The body's spans are converted to HTML for the article.
		article.body = HtmlSpanConverter.toHtml(bodyInput.getText());
		// カテゴリID
		Category selected = (Category) categorySpinner.getSelectedItem();
		// With nothing selected, categoryId keeps the value from base or the new Article's
		// default.
		if (selected != null) {
			article.categoryId = selected.categoryId;
		}
		
		// その他メタデータ
		article.postTwitter = postTwitterSwitch.isChecked() ? 1 : 0;
		// A null timestamp leaves the create stamp from base untouched, which the editor shows as
		// immediate posting.
		if (timestamp != null) {
			// 投稿日時を設定
			article.setCreateStamp(timestamp);
		}
		
		return article;
	}
	
	/**
	 * エラーを表示する。
	 * @param errors エラー
	 */
	private void showErrors(SparseArray<String> errors) {
		// Each key is a view id looked up in the fragment's view and cast to EditText, so keys
		// must be ids of EditText fields.
		for (int i = 0; i < errors.size(); i++) {
			((EditText) getView().findViewById(errors.keyAt(i))).setError(errors.valueAt(i));
		}
	}
	
	/**
	 * 入力チェック。
	 * 
	 * @return エラーメッセージの配列(キーは入力欄のViewのID)。問題がなければ空。
	 */
	private SparseArray<String> validateInput() {
		// The two checks are independent, so an empty title and an empty body give two entries at
		// once.
		SparseArray<String> errors = new SparseArray<String>();
		
		// タイトルは必須
		if (titleInput.getText().length() <= 0) {
			errors.put(titleInput.getId(),
					getString(R.string.Editor_Error_Title_InputIsNothing));
		}
		// 本文は必須
		if (bodyInput.getText().length() <= 0) {
			errors.put(bodyInput.getId(),
					getString(R.string.Editor_Error_Description_InputIsNothing));
		}
		
		return errors;
	}
	
	/**
	 * 表示を更新する。
	 */
	public final void refreshAll() {
		// タイトル
		fillTitleFromDraft();
		
		// 本文
		fillBodyText();
		
		// カテゴリ
		selectCategory();
		
		// 時刻
		updateTimestampText();
		
		// 写真
		renderPhotos();
		
		// メモリの開放
		richText = null;
	}
	
	/**
	 * 記事からタイトルをセットする。
	 */
	private void fillTitleFromDraft() {
		// The draft title is only filled into an empty field, so a title the user typed survives
		// the refresh in every onStart.
		if (TextUtils.isEmpty(titleInput.getText())) {
			if (article != null) {	// 下書き
				titleInput.setText(article.subject);
			}
		}
	}
	
	/**
	 * 本文を適切に設定する。
	 */
	private void fillBodyText() {
		// When the body is empty, text is built from the draft's body without photos, joined by a
		// newline to bodyMore. For example, body "A" with bodyMore "B" gives "A\nB". Pending
		// richText takes precedence over this HTML.
		StringBuilder body = new StringBuilder();
		if (TextUtils.isEmpty(bodyInput.getText())) {
			if (article != null) {
				body.append(article.getBodyWithoutPhotos());
				if (!TextUtils.isEmpty(article.bodyMore)) {
					body.append('\n');
					body.append(article.bodyMore);
				}
			}
			
			// Pending rich text from setRichText is used as is, without going through HTML
			// conversion.
			Spannable span = richText;
			if (richText == null) {
				// Html形式の記事本文をSpannableへ変換する
				span = new SpannableString(
						new HtmlSpanConverter(getActivity()).fromHtml(body.toString()));
			}
			
			bodyInput.setText(span, TextView.BufferType.SPANNABLE);
			
			// 画像を除くHTMLからの変換途中のSpannableで表示して、
			// 画像の読み込み完了後にSpannableを更新する
			HtmlSpanConverter.loadImages(span, new HtmlSpanConverter.ContentCallback() {
				@Override
				public final void onImagesLoaded(Spannable content) {
					bodyInput.setText(content, TextView.BufferType.SPANNABLE);
				}
			});
		} else {
			// 本文が入力済みの場合、書式付きテキストがあればそれで置き換える
			if (richText != null) {
				// A body that already has text changes only when new rich text is pending.
				bodyInput.setText(richText, TextView.BufferType.SPANNABLE);
			}
		}
	}
	
	/**
	 * カテゴリを選択する。
	 */
	private void selectCategory() {
		int position;
		
		// The priority is a remembered position, then the draft's category index, then none. A
		// draft category not found (-1) also falls back to the first item.
		if (selectedCategoryPosition != null) {		// ユーザ選択または復旧
			position = selectedCategoryPosition.intValue();
		} else if (article != null) {				// 指定あり
			position = categoryAdapter.indexOfCategory(article.categoryId);
		} else {
			position = -1;
		}
		
		// 指定なし、または見つからない場合は先頭を選択する
		if (position == -1) {
			position = 0;
		}
		categorySpinner.setSelection(position);
	}
	
	/**
	 * 選択した写真を表示する。
	 */
	public final void renderPhotos() {
		// The photo list lives in the host, so nothing is drawn while detached.
		if (listener == null) {
			return;
		}
		
		List<ImageInfo> photoPathList = listener.getPhotoList();
		if (photoPathList.size() > 10) {
			new StringBuilder("mPhotoPathList size(").append(photoPathList.size()).append(") is bigger than MAX_PHOTO_LIST_SIZE(10)");
		}
		
		// 一度、存在しているViewを全て除去する
		for (int i = getLastPhotoIndex(); i > 0; i--) {
			photoList.removeViewAt(0);
		}
		// 順次表示する
		for (ImageInfo photoPath : photoPathList) {
			// Each photo goes in just before the trailing child, so the strip keeps the host
			// list's order.
			addPhotoView(photoPath);
		}
		updateAddPhotoButton();
	}
	
	/**
	 * 選択した写真を1枚表示する。
	 *
	 * @param info 写真の情報
	 */
	private void addPhotoView(ImageInfo info) {
		final List<ImageInfo> images = listener.getPhotoList();
		new StringBuilder("renderPhoto: ").append(info.imagePath);
		
		// 写真を表示する
		ImageInfoView imageView = new ImageInfoView(getActivity());
		imageView.setImageInfo(info);
		imageView.setOnRemoveIconClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ImageInfoView imageInfo = (ImageInfoView) view;
				// The index is found when the view is clicked, by looking up this view's ImageInfo
				// in the list captured when it was built; indexOf gives -1 if it is no longer
				// there.
				int index = images.indexOf(imageInfo.getImageInfo());
				listener.onPhotoRemoved(index);
			}
		});
		// Inserts before the last child, or at 0 when the strip is empty.
		photoList.addView(imageView, getLastPhotoIndex());
	}
	
	/**
	 * 写真を追加する位置のインデックスを取得する。
	 * 最後の子Viewの手前の位置(子Viewがない場合は0)。
	 */
	private int getLastPhotoIndex() {
		// For example, 5 children give 4, 1 child gives 0, and 0 children also give 0.
		int photoListSize = photoList.getChildCount();
		return (photoListSize != 0 ? photoListSize - 1 : 0);
	}
	
	/**
	 * AddPhotoButtonの表示を更新する
	 */
	private void updateAddPhotoButton() {
		// The add button is hidden at 10 or more photos, matching the limit checked when a photo
		// is added.
		if (listener.getPhotoList().size() >= 10) {
			addPhotoButton.setVisibility(View.GONE);
		} else {
			addPhotoButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 書式付きテキストを設定する。
	 */
	public final void setRichText(Spannable richText) {
		// The text is consumed by fillBodyText during refreshAll, which then clears richText, so
		// it applies only once.
		this.richText = richText;
		refreshAll();
	}
	
	public final void setupCategoryAdapter() {
		// Before onCreateView there is no spinner, so nothing happens; onCreateView builds the
		// adapter itself when categories are already set.
		if (categorySpinner == null) {
			return;
		}
		
		// The adapter shows the current categories, and selectCategory then re-applies the chosen
		// position to the new adapter.
		categoryAdapter = new CategoryAdapter(
				getActivity(), android.R.layout.simple_spinner_item, categories);
		categoryAdapter.dropDownLayout = android.R.layout.simple_spinner_dropdown_item;
		categorySpinner.setAdapter(categoryAdapter);
		
		// カテゴリの選択状態を反映する
		selectCategory();
	}
}
