/*
 * Sets a TextView's text with one underline span covering the whole string.
 */
package jp.solvolin.android.lib.view;

import android.text.Spannable;
import android.text.Spannable.Factory;
import android.text.style.UnderlineSpan;
import android.widget.TextView;
import android.widget.TextView.BufferType;

public final class UnderlineText {

	public static void setUnderlinedText(TextView view, String text) {
		final Spannable span = Factory.getInstance().newSpannable(text);
		final UnderlineSpan emphasisSpan = new UnderlineSpan();
		// The flags come from querying the span before setSpan attaches it.
		span.setSpan(emphasisSpan, 0, text.length(), span.getSpanFlags(emphasisSpan));
		view.setText(span, BufferType.SPANNABLE);
	}

}
