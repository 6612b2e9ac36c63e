/*
 * Provides the rich editor's command palette: style toggles, a photo button and a close button.
 * Each press is forwarded as a CommandButton, or as onClose, to the nearest ancestor implementing
 * CommandPaletteListener. The toggles' checked state is set from outside through setStyleChecked,
 * so the editor can mirror the style in its text. Close hides the soft keyboard before notifying
 * the listener. A long press on photo vibrates and shows a hint toast.
 */
package jp.solvolin.blog.fragment.richeditor;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import jp.solvolin.android.lib.image.Analytics;
import jp.solvolin.android.lib.image.FragmentUtils;
import jp.solvolin.blog.R;
import jp.solvolin.blog.SolvolinBlogApplication;

public class CommandPaletteFragment extends Fragment {

	@SuppressWarnings("unused")
	private static final String TAG = CommandPaletteFragment.class.getSimpleName();
	
	//**********************************************************************
	// Interface
	//**********************************************************************
	public enum ToggleStyle {
		ALL, BOLD, ITALIC, STRIKE, UNDERLINE
	}

	public enum CommandButton {
		BOLD, ITALIC, STRIKE, UNDERLINE, PHOTO
	}

	public interface CommandPaletteListener {
		void onCommand(CommandButton command);

		void onClose();
	}
	
	//**********************************************************************
	// Field
	//**********************************************************************
	ImageButton photoButton;
	ToggleButton boldButton;
	ToggleButton italicButton;
	ToggleButton underlineButton;
	ToggleButton strikeButton;
	Button closeButton;

	//**********************************************************************
	// Parent Activity
	//**********************************************************************
	CommandPaletteListener listener;
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Failing here, at attach time, surfaces a missing listener before any button can be
		// pressed.
		listener = FragmentUtils.findAncestor(
				this, CommandPaletteListener.class);
		
		if (listener == null) {
			throw new IllegalStateException(
					"Parent must implement fragment's callbacks.");
		}
	}

	//**********************************************************************
	// Lifecycle
	//**********************************************************************
	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_command_palette, container, false);
	}
	
	@Override
	public void onViewCreated(View view,Bundle savedInstanceState) {
		super.onViewCreated(view,savedInstanceState);

		photoButton = 
				(ImageButton) view
				.findViewById(R.id.CommandPaletteFragment_Button_Photo);
		
		boldButton = 
				(ToggleButton) view
				.findViewById(R.id.CommandPaletteFragment_Button_Bold);

		italicButton = 
				(ToggleButton) view
				.findViewById(R.id.CommandPaletteFragment_Button_Italic);

		underlineButton = 
				(ToggleButton) view
				.findViewById(R.id.CommandPaletteFragment_Button_Underline);

		strikeButton = 
				(ToggleButton) view
				.findViewById(R.id.CommandPaletteFragment_Button_Strike);

		closeButton = 
				(Button) view
				.findViewById(R.id.CommandPaletteFragment_Button_Close);
		
		photoButton.setOnClickListener(
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				{
					// Only the photo button sends an analytics event; the style buttons do not.
					Analytics.getInstance(
							(SolvolinBlogApplication) getActivity().getApplication())
					.sendEvent("CommandPalette", "Click", "EmbedPhoto");
				}
				
				listener.onCommand(CommandButton.PHOTO);
			}
		});

		boldButton.setOnClickListener(
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle flips its own checked state when clicked. The listener receives only
				// the command, not the new state.
				listener.onCommand(CommandButton.BOLD);
			}
		});

		italicButton.setOnClickListener(
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCommand(CommandButton.ITALIC);
			}
		});

		underlineButton.setOnClickListener(
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCommand(CommandButton.UNDERLINE);
			}
		});

		strikeButton.setOnClickListener(
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCommand(CommandButton.STRIKE);
			}
		});

		closeButton.setOnClickListener(
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a focused view there is no window token to pass, so the keyboard step is
				// skipped.
				View focus = getActivity().getCurrentFocus();
				if (focus != null) {
					IBinder windowToken = focus.getWindowToken();
					InputMethodManager inputMethodManager =
							(InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// HIDE_NOT_ALWAYS leaves the keyboard up if it was opened with SHOW_FORCED.
					inputMethodManager.hideSoftInputFromWindow(windowToken, 
							InputMethodManager.HIDE_NOT_ALWAYS);
				}

				listener.onClose();
			}
		});

		photoButton.setOnLongClickListener(
				new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Context context = getActivity();
				String text = getString(R.string.Editor_Toast_ButtonPhoto);

				Vibrator vibrator = (Vibrator)
						context.getSystemService(Context.VIBRATOR_SERVICE);
				// Vibrates for 50 milliseconds as feedback for the long press.
				vibrator.vibrate(50);

				Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
				// Centres the toast at the bottom and raises it by the button's height.
				toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, v.getHeight());
				toast.show();

				// The long press is consumed, so lifting the finger does not also click.
				return true;
			}

		});
	}

	/**
	 * Does nothing until the view has been created.
	 */
	public final void setStyleChecked(ToggleStyle style, 
			boolean checked) {
		if (boldButton == null || italicButton == null 
				|| underlineButton == null || strikeButton == null) {
			return;
		}

		switch (style) {
		case ALL:
			boldButton.setChecked(checked);
			italicButton.setChecked(checked);
			underlineButton.setChecked(checked);
		// This case runs both for STRIKE and by fall-through from ALL, which has no break. So ALL
		// with false unchecks bold, italic, underline and strike.
		case STRIKE:
			strikeButton.setChecked(checked);
			break;
		case BOLD:
			boldButton.setChecked(checked);
			break;
		case ITALIC:
			italicButton.setChecked(checked);
			break;
		case UNDERLINE:
			underlineButton.setChecked(checked);
			break;
		}
	}

}
