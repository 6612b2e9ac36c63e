/*
 * Checks HtmlSpanConverter in both directions. fromHtml turns strong, em and the two
 * text-decoration spans into Android spans, and image links into SolvolinImageSpans on one space,
 * while div, p and list tags stay in the text as characters. toHtml must write the same HTML back.
 */
package jp.solvolin.blog.fragment.richeditor;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.solvolin.blog.apiwrapper.ImageInfo;

@RunWith(RobolectricTestRunner.class)
public class HtmlSpanConverterTest {
	private final HtmlSpanConverter converter = new HtmlSpanConverter(RuntimeEnvironment.getApplication());

	/** The style spans as sorted "kind start-end" entries (b bold, i italic, u underline, s strike). */
	private static String styles(Spannable text) {
		// A TreeSet sorts entries as strings, not by position: "b41-42" comes after "b1-3" and
		// before "i2-3", the order the expected strings use.
		java.util.TreeSet<String> set = new java.util.TreeSet<>();
		for (Object span : text.getSpans(0, text.length(), Object.class)) {
			String kind = span instanceof StyleSpan ? (((StyleSpan) span).getStyle() == Typeface.BOLD ? "b" : "i")
					: span instanceof SolvolinUnderlineSpan ? "u" : span instanceof StrikethroughSpan ? "s" : null;
			if (kind != null) {
				set.add(kind + text.getSpanStart(span) + "-" + text.getSpanEnd(span));
			}
		}
		return set.toString();
	}

	@Test
	public void nestedStylesAndKeptMarkupBothWays() {
		Spannable text = converter.fromHtml("x<strong>a<em>b</em></strong><em>cd</em>"
				+ "<span style=\"text-decoration: underline;\">e</span>"
				+ "<span style=\"text-decoration: line-through;\">f</span>"
				+ "<div style=\"text-align: center;\">g<strong>h</strong></div><p>i</p>");
		// The strong around "h" is gone from the text but its bold survives, while the div and p
		// tags remain as literal characters.
		String kept = "<div style=\"text-align: center;\">gh</div><p>i</p>";
		assertEquals("xabcdef" + kept, text.toString());
		// "x" is at 0, so strong over "ab" is b1-3, em over "b" is i2-3 and over "cd" i3-5, "e" is
		// u5-6 and "f" s6-7. The opening div tag is 33 characters, so "g" is at 40 and the bold
		// "h" gives b41-42.
		assertEquals("[b1-3, b41-42, i2-3, i3-5, s6-7, u5-6]", styles(text));

		// The overlap comes back split at span edges: "b" is written as strong inside em, not as
		// the input's em inside strong.
		String html = "x<strong>a</strong><em><strong>b</strong></em><em>cd</em>"
				+ "<span style=\"text-decoration: underline;\">e</span>"
				+ "<span style=\"text-decoration: line-through;\">f</span>"
				+ "<div style=\"text-align: center;\">g<strong>h</strong></div><p>i</p>";
		assertEquals(html, HtmlSpanConverter.toHtml(text));
	}

	@Test
	public void inlineAndListedImagesBothWays() {
		String inline = "<a href=\"http://h/p.jpg\" class=\"android-app-inline-photo\" target=\"_blank\">"
				+ "<img src=\"http://h/s_p.jpg\" alt=\"p.jpg\"></a>";
		String listed = "<div class=\"android-app-photo\"><ul><li><a href=\"file:///d/q.jpg\" target=\"_blank\">"
				+ "<img src=\"\" alt=\"\"></a></li></ul></div>";
		Spannable text = converter.fromHtml("a" + inline + "b" + listed);
		// Each image link becomes one space carrying the span; href gives imagePath, img src
		// thumbnailPath and alt imageName.
		assertEquals("a b<div class=\"android-app-photo\"><ul><li> </li></ul></div>", text.toString());
		SolvolinImageSpan[] spans = text.getSpans(0, text.length(), SolvolinImageSpan.class);
		assertEquals(2, spans.length);
		ImageInfo first = spans[0].imageInfo;
		assertEquals("http://h/p.jpg http://h/s_p.jpg p.jpg", first.imagePath + " " + first.thumbnailPath + " " + first.imageName);
		assertEquals(1, text.getSpanStart(spans[0]));
		assertEquals("file:///d/q.jpg", spans[1].imageInfo.imagePath);

		assertEquals("a" + inline + "b" + listed, HtmlSpanConverter.toHtml(text));
	}

	@Test
	public void imageValuesAreEscapedInTheirAttributesAndReadBack() {
		ImageInfo info = new ImageInfo("http://h/p.jpg?a=1&b=2", "http://h/s_p.jpg", "\"a\" <b>.jpg");
		String html = HtmlSpanConverter.imageHtml(info);
		// imageHtml escapes &, quotes and angle brackets in its attributes and writes no class;
		// read back through the listed-photo wrapper, the values come out unescaped.
		assertEquals("<a href=\"http://h/p.jpg?a=1&amp;b=2\" target=\"_blank\"><img src=\"http://h/s_p.jpg\" alt=\"&quot;a&quot; &lt;b&gt;.jpg\"></a>", html);
		String listed = "<div class=\"android-app-photo\"><ul><li>" + html + "</li></ul></div>";
		Spannable text = converter.fromHtml(listed);
		ImageInfo read = text.getSpans(0, text.length(), SolvolinImageSpan.class)[0].imageInfo;
		assertEquals(info.imagePath + " " + info.thumbnailPath + " " + info.imageName, read.imagePath + " " + read.thumbnailPath + " " + read.imageName);
		assertEquals(listed, HtmlSpanConverter.toHtml(text));
	}
}
