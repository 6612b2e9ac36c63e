/*
 * Hosts the rich text editor and its command palette, and keeps style spans consistent while the
 * user types. Text handed to setPendingText is shown once a view exists, either at once or in
 * onResume, and the content goes to the listener in onStop. Palette commands toggle bold, italic,
 * underline and strike spans over the selection, or ask the listener for a photo after the
 * ten-photo check. onTextChanged records what the edit was, afterTextChanged uses that to drop
 * empty spans and split spans at a typed newline, and selection changes relight the palette
 * toggles.
 */
package jp.solvolin.blog.fragment.richeditor;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.util.List;

import jp.solvolin.android.lib.image.FragmentUtils;
import jp.solvolin.blog.R;
import jp.solvolin.blog.apiwrapper.ImageInfo;
import jp.solvolin.blog.datasets.CursorPosition;
import jp.solvolin.blog.view.SolvolinEditText;

/**
 * Hosts the SolvolinEditText and a child CommandPaletteFragment. Text changes keep the style spans
 * in step with typing, and selection changes light the matching palette toggles.
 */
public class RichEditorFragment extends Fragment implements TextWatcher, CommandPaletteFragment.CommandPaletteListener, SolvolinEditText.OnSelectionChangedListener {
	private static final String TAG = "RichEditorFragment";

	//
	// widget
	//
	/** This is the Editor itself */
	public SolvolinEditText editText;
	
	/** The palette of style widgets that manipulate the text */
	private CommandPaletteFragment paletteFragment;

	//
	// callback listener (activity as listener)
	//
	/** callback listener */
	private EditorListener listener;
	/** callback listener */
	public interface EditorListener {
		/**
		 * saveContent is called from onStop with the editor's live text. getPhotoList is counted
		 * together with the in-text image spans against the limit of 10.
		 */
		void saveContent(Spannable text);	// save content
		void onAddPhotoRequested();			// add-photo button clicked
		List<ImageInfo> getPhotoList();		// photo-list (max add checks)
	}
	
	public ImageInfo imageInfo;
	
	//
	// fields...
	//
	private Spannable pendingText;
	/** true if the last text change deleted one character */
	private boolean isDeleting;
	/** ime inserted new line */
	private boolean newlineTyped;
	
	/**
	 * Holds the selection saved when a photo is requested, so the photo can be inserted there
	 * later; it survives recreation through onSaveInstanceState.
	 */
	public CursorPosition cursorPosition = new CursorPosition(0, 0);
	
	//
	// factory
	//
	public static RichEditorFragment newInstance(int resId) {
		RichEditorFragment f = new RichEditorFragment();
		Bundle b = new Bundle();
		b.putInt("argument:resId", resId); // targetResId
		f.setArguments(b);
		return f;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// The listener is searched for among the ancestors rather than assumed to be the
			// activity. A ClassCastException is rethrown with a message naming the activity.
			listener = FragmentUtils.findAncestor(this, EditorListener.class);
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString() + " must implement Listener");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Without saved state, the cursor stays at 0,0.
			cursorPosition = savedInstanceState.getParcelable("mCurrentCursorPosition");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("mCurrentCursorPosition", cursorPosition);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_rich_editor, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		//
		// bind editor view
		//
		editText = (SolvolinEditText) view.findViewById(R.id.RichEditorFragment_EditText);
		editText.setOnSelectionChangedListener(this);
		editText.addTextChangedListener(this);

		//
		// bind CommandPalette fragment
		//
		paletteFragment = new CommandPaletteFragment();
		FragmentManager cfm = getChildFragmentManager();
		// A new palette replaces whatever sits in the container each time the view is created;
		// paletteFragment must be set before onSelectionChanged runs.
		cfm.beginTransaction().replace(R.id.command_palette_fragment, paletteFragment).commit();
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Applies text that was set before the view existed.
		applyPendingText();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		getArguments().getInt("argument:resId");
		// listener is non-null here because it is set in onAttach and cleared only in onDetach.
		listener.saveContent(editText.getText());
	}

	private void applyPendingText() {
		if (editText != null && pendingText != null) {
			// setText fires this fragment's TextWatcher. pendingText is cleared so the text is
			// applied only once.
			editText.setText(pendingText, TextView.BufferType.EDITABLE);
			pendingText = null;
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}
	
	
	//
	// CommandPalette
	//
	private CursorPosition getCursorPosition() {
		return new CursorPosition(editText);
	}
	
	@Override
	public final void onClose() {
		// req from CommandPalette onClose()
		FragmentManager fm = getFragmentManager();
		// Pops the top back-stack entry of the manager this fragment was added with.
		fm.popBackStack();
	}
	@Override
	public final void onCommand(CommandPaletteFragment.CommandButton command) {
		Editable text = null;
		CursorPosition cp = null;
		
		switch(command) {
		case PHOTO:
			// The image spans already in the text plus the listener's list must stay below 10. For
			// example, 4 spans and 6 listed photos block the request and show a toast.
			if (ImageSpanHelper.isPhotoLimitReached(listener.getPhotoList(),editText.getText())) {
				ImageSpanHelper.showMaxPhotosToast(getActivity());
				return;
			}
			
			// 最新のカーソル位置を保存する (ここを起点にinsertする)
			cursorPosition = getCursorPosition();
			listener.onAddPhotoRequested();
			
			break;
		case BOLD:
		case ITALIC:
		case UNDERLINE:
		case STRIKE:
			text = editText.getText();
			cp = getCursorPosition();
			
			switch (command) {
			case BOLD:
				// Each style toggles: if it is present in the selection it is removed from that
				// range; otherwise a span is added INCLUSIVE_INCLUSIVE. With an empty selection,
				// that zero-length span grows as the user types at the cursor.
				if (SpanUtils.hasStyle(text, cp.start, cp.end, Typeface.BOLD)) {
					// BOLDがすでに spanとして描画されている場合、解除する
					SpanUtils.removeStyle(text, cp.start, cp.end, Typeface.BOLD);
				} else {
					text.setSpan(new StyleSpan(Typeface.BOLD), cp.start, cp.end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
				break;
			case ITALIC:
				if (SpanUtils.hasStyle(text, cp.start, cp.end, Typeface.ITALIC)) {
					// ITALICがすでに spanとして描画されている場合、解除する
					SpanUtils.removeStyle(text, cp.start, cp.end, Typeface.ITALIC);
				} else {
					text.setSpan(new StyleSpan(Typeface.ITALIC), cp.start, cp.end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
				break;
			case UNDERLINE:
				// Underline and strike are tested by span class; bold and italic are tested by
				// StyleSpan style.
				if (SpanUtils.hasSpanOfClass(text, cp.start, cp.end, SolvolinUnderlineSpan.class)) {
					SpanUtils.removeSpanOfClass(text, cp.start, cp.end, SolvolinUnderlineSpan.class);
				} else {
					text.setSpan(new SolvolinUnderlineSpan(), cp.start, cp.end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
				break;
			case STRIKE:
				if (SpanUtils.hasSpanOfClass(text, cp.start, cp.end, StrikethroughSpan.class)) {
					SpanUtils.removeSpanOfClass(text, cp.start, cp.end, StrikethroughSpan.class);
				} else {
					text.setSpan(new StrikethroughSpan(), cp.start, cp.end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
				break;
			default: /* Do nothing */
				new StringBuilder("PaletteAction `").append(command).append("` is not allowed here.");
				break;
			}
		} // switch(command) by CommandPalette button
	}
	
	/**
	 * 編集テキストを設定する (ビューがまだない場合は onResume で反映される)
	 * @param text HTMLタグを解釈したリッチテキスト
	 */
	public final void setPendingText(Spannable text) {
		pendingText = text;
		applyPendingText();
	}
	

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Do nothing
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// true if exactly one character was removed
		isDeleting = ((before - count) == 1);
		
		// true if a single new line was inserted
		newlineTyped = (( count == 1 ) && s.charAt(start) == '\n');
	}
	
	@Override
	public void afterTextChanged(Editable text) {
		
		CursorPosition cp = getCursorPosition();
		text = editText.getText();

		// Only spans touching the cursor range are examined, and only the three span classes the
		// palette creates.
		for (Object span : text.getSpans(cp.start, cp.end, Object.class)) {
			if (span instanceof StyleSpan || span instanceof SolvolinUnderlineSpan || span instanceof StrikethroughSpan) {
				int spanStart = text.getSpanStart(span);
				int spanEnd = text.getSpanEnd(span);
				int spanFlags = text.getSpanFlags(span);
				
				// 長さ0の span を削除する
				if (spanStart == spanEnd) {
					text.removeSpan(span);
				}
				// 改行時は span を改行の手前で切り、カーソル位置からもとの終わりまで同じスタイルの span を配置する
				if(newlineTyped) {
					// For example, with bold over 0..10 and Enter typed at 4, the inclusive span
					// has grown to 0..11, the cursor is at 5 and the newline at 4. The span is cut
					// to 0..4 and a copy covers 5..11, leaving the newline unstyled.
					text.setSpan(span, spanStart, cp.start - 1, spanFlags);
					text.setSpan(SpanUtils.copyStyle((CharacterStyle)span), cp.start, spanEnd, spanFlags);
				}
			}
		}
		// Invalidate the view since the underlying Spannable may have changed
		editText.invalidate();
	}
	

	@Override
	public final void onSelectionChanged() {
		// 選択範囲によって点灯
		CursorPosition cp = getCursorPosition();
		Editable text = editText.getText();
		
		// debug
		SpanUtils.describeSpans(text, cp.start, cp.end);
		
		// clear palette
		paletteFragment.setStyleChecked(CommandPaletteFragment.ToggleStyle.ALL, false);
		
		// check style
		boolean isBold		= SpanUtils.hasStyle(text, cp.start, cp.end, Typeface.BOLD);
		boolean isItalic	= SpanUtils.hasStyle(text, cp.start, cp.end, Typeface.ITALIC);
		boolean isUnderline	= SpanUtils.hasSpanOfClass(text, cp.start, cp.end, SolvolinUnderlineSpan.class);
		boolean isStrike	= SpanUtils.hasSpanOfClass(text, cp.start, cp.end, StrikethroughSpan.class);
		if (isBold)			paletteFragment.setStyleChecked(CommandPaletteFragment.ToggleStyle.BOLD, true);
		if (isItalic)		paletteFragment.setStyleChecked(CommandPaletteFragment.ToggleStyle.ITALIC, true);
		if (isUnderline)	paletteFragment.setStyleChecked(CommandPaletteFragment.ToggleStyle.UNDERLINE, true);
		if (isStrike)		paletteFragment.setStyleChecked(CommandPaletteFragment.ToggleStyle.STRIKE, true);
	}

	//
	//
	//
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// Only fragment-open transitions slide, in from the left when entering and out to the
		// right when leaving; other transitions use the default.
		if (transit != FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
			return super.onCreateAnimation(transit, enter, nextAnim);
		}
		int anim = (enter) ? android.R.anim.slide_in_left : android.R.anim.slide_out_right;
		return AnimationUtils.loadAnimation(getActivity(), anim);
	}

}
