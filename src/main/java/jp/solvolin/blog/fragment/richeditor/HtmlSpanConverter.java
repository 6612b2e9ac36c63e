/*
 * Converts blog HTML into an editable Spannable and back. fromHtml cleans the HTML with
 * HtmlCleaner and walks the body recursively in appendNode. There, strong, em and underline or
 * line-through spans become style spans, and anchors wrapping an img become image spans through
 * ImageSpanHelper. All other markup is copied in as literal tag text, so toHtml writes it back out
 * unchanged while it emits tags around each span run and an anchor for each image span. Image
 * spans need the static context set by the constructor, and loadImages later replaces the
 * drawables of remote images with downloaded bitmaps before calling back.
 */
package jp.solvolin.blog.fragment.richeditor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ParagraphStyle;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;

import java.util.List;

import jp.solvolin.android.lib.image.ImageResizer;
import jp.solvolin.android.lib.image.ImageSize;
import jp.solvolin.blog.apiwrapper.ImageInfo;
import jp.solvolin.blog.datasets.CursorPosition;

import org.htmlcleaner.BaseToken;
import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.ContentNode;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.SimpleXmlSerializer;
import org.htmlcleaner.TagNode;

/**
 * Converts between HTML and Spannable. strong, em and underline/line-through spans become style
 * spans; image anchors become SolvolinImageSpans; other markup is kept as literal tag text.
 */
public class HtmlSpanConverter {
	private static final String TAG = "HtmlSpanConverter";

	/** The context is kept statically for inserting image spans */
	public HtmlSpanConverter(Context appContext) {
		// Object context
		this.appContext = appContext;
	}

	public static void clearContext() {
		// After this, appendImageSpan adds nothing, so image links in later fromHtml calls produce
		// neither text nor span.
		appContext = null;
	}
	
	/**
	 * Shared by every instance and by the static helpers; it is set by the constructor and read
	 * only by appendImageSpan.
	 */
	private static Context appContext;
	
	//
	// fromHtml
	//
	/**
	 * HTMLを SpannableString + imageInfoで復元する
	 */
	public final Spannable fromHtml(String html) {
		// Parse the HTML
		SpannableStringBuilder sp = new SpannableStringBuilder();
		HtmlCleaner cleaner = new HtmlCleaner();
		TagNode baseNode = cleaner.clean(html);
		// The body element is looked up only among the direct children of the cleaned root, since
		// the recursive flag is false.
		TagNode body = baseNode.findElementByName("body", false);
		
		// Iterate through the top-level nodes
		appendNode(body, sp);
		
		// 範囲ごとの連続スタイルをチェック
		CharacterStyle[] styleSpans = sp.getSpans(0, sp.length(), CharacterStyle.class);
		// Spans are created EXCLUSIVE_EXCLUSIVE while building, so later appends and tag
		// insertions at their edges don't stretch them. Once the text is complete they switch to
		// INCLUSIVE_INCLUSIVE, the flags the palette uses, so typing at a style's edge continues
		// the style. Image spans are skipped so each stays on its single character.
		for (CharacterStyle span : styleSpans) {
			// ImageSpanだけはそのまま返すようにする
			if (span instanceof SolvolinImageSpan) continue;
			// flags
			int flags = sp.getSpanFlags(span);
			if (flags == Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) {
				int start = sp.getSpanStart(span);
				int end = sp.getSpanEnd(span);
				sp.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
		}
		return sp;
	}
	
	/**
	 * This is the recursive worker method used by fromHtml
	 */
	private void appendNode(TagNode node, SpannableStringBuilder sp) {
		// Loop over the children
		for (BaseToken item : node.getAllChildren()) {
			// TextNode
			if (item instanceof ContentNode) {
				String text = ((ContentNode) item).getContent();
				sp.append(text);
			// TagNode
			} else if (item instanceof TagNode) {
				TagNode tagNode = (TagNode) item;
				switch(tagNode.getName()) {
				case "div": {
					String htmlClass = tagNode.getAttributeByName("class");
					String style = tagNode.getAttributeByName("style");
					// A photo-list div is rebuilt as literal div, ul and li markup around image
					// spans. Only its first child tag is examined, and only when that child is a
					// ul; otherwise the div contributes nothing.
					if ("android-app-photo".equals(htmlClass)) {
						// photo list
						List<TagNode> childTagList = tagNode.getChildTagList();
						if (childTagList.size() > 0) {
							if ("ul".equals(childTagList.get(0).getName())) {
								TagNode ul = childTagList.get(0); // ul
								sp.append("<div class=\"android-app-photo\"><ul>");
								for (TagNode tagLi : ul.getChildTagList()) {
									if ("li".equals(tagLi.getName())) {
										// Only anchors directly under each li are taken. Each one
										// gets its own li and a span aligned 2, the value
										// appendSpannable maps back to the non-inline anchor form.
										for (TagNode tagA : tagLi.getElementListByName("a", false)) {
											sp.append("<li>");
											// 2: photo-list image
											appendImageLink(tagA, sp, 2);
											sp.append("</li>");
										}
									}
								}
								sp.append("</ul></div>");
							}
						}
					} else if (style != null && style.contains("text-align")) {
						// パラグラフ表現
						int length = sp.length();
						
						// 再帰 (style,classあり)
						appendNode(tagNode, sp);
						
						// we don't need to append a closingTag after empty div
						if (length == sp.length()) {
							// An aligned div with no content is dropped entirely, tags included.
							break;
						}
						sp.append(closingTag(tagNode));
						// The opening tag is inserted only after the recursion shows there is
						// content. It is serialized from the node, so the original style and class
						// attributes are kept. Spans starting at this offset are
						// EXCLUSIVE_EXCLUSIVE, so the inserted text lands before them rather than
						// inside.
						sp.insert(length, openingTag(tagNode));
					} else {
						// text-align等のコンフィグレーションを保持しない場合
						appendNode(tagNode, sp);
						// Any other div loses its tag and attributes and is ended by a newline
						// instead.
						sp.append('\n');
					}
					break;
				}
				case "a": {
					// Only an img that is a direct child of the anchor counts. Such anchors become
					// inline image spans; the rest are copied as literal markup.
					if (null != tagNode.findElementByName("img", false)) {
						appendImageLink(tagNode, sp, SolvolinImageSpan.ALIGN_BASELINE);
					} else {
						// 通常の永続テキストとして処理
						sp.append(serializeNode(tagNode));
					}
					break;
				}
				case "strong":
				case "em":
				case "span": {
					// start and end bracket the text produced by the children, so nested elements
					// get overlapping spans. For example, <strong><em>x</em></strong> gives an
					// italic span and a bold span over the same single character.
					int start = sp.length();
					
					// 再帰 (style,classあり)
					appendNode(tagNode, sp);
					
					int end = sp.length();
					
					// ない場合はなにもしない
					if (start == end) break;
					
					// 指定した範囲を保持するためのタグ
					CharacterStyle span = null;
					
					// styleを追加する
					switch(tagNode.getName()) {
					case "strong":	span = new StyleSpan(Typeface.BOLD);		break;
					case "em":		span = new StyleSpan(Typeface.ITALIC);		break;
					case "span": {
						String style = tagNode.getAttributeByName("style");
						// get/set underline
						if (style != null && style.contains("underline")) {
							// underline is tested first, so a style holding both underline and
							// line-through yields only the underline span.
							span = new SolvolinUnderlineSpan();
						} else if (style != null && style.contains("line-through")) {
							span = new StrikethroughSpan();
						} else {
							// フォールバック (タグをそのまま残す)
							sp.append(closingTag(tagNode));
							// A span with any other style keeps its tags as literal text wrapped
							// around the content, and no span is set.
							sp.insert(start, openingTag(tagNode));
						}
						
					} break;
					}
					
					// set if not null
					if (span != null) sp.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					break;
				}
				// Any other element, such as p or br, is serialized with its children and appended
				// as literal text.
				default:
					// 通常の永続テキストとして処理
					sp.append(serializeNode(tagNode));
				}
			} // if class
		} // for each
	}
	
	/**
	 * イメージリンク (<a href><img></a>) を ImageSpan に変換する
	 */
	private static void appendImageLink(TagNode aNode, SpannableStringBuilder sp, int align) {
		// build initial imageInfo
		String imagePath = aNode.getAttributeByName("href");
		TagNode imgNode = aNode.findElementByName("img", false);
		
		// Without an href or a direct img child, the anchor is dropped and nothing is appended.
		// src and alt are copied only when non-empty; otherwise the ImageInfo keeps what its
		// constructor set.
		if (imagePath != null && imgNode != null) {
			
			// get image-info append options (<a href="image-path"><img src="image-path" alt="image-comment"></a> )
			ImageInfo imageInfo = new ImageInfo(imagePath);
			
			// thumbnail path
			if (!TextUtils.isEmpty(imgNode.getAttributeByName("src"))) {
				imageInfo.thumbnailPath = imgNode.getAttributeByName("src");
			}
			// comment
			if (!TextUtils.isEmpty(imgNode.getAttributeByName("alt"))) {
				imageInfo.imageName = imgNode.getAttributeByName("alt");
			}
			
			appendImageSpan(sp, imageInfo, align);
		}
	}
	
	private static void appendImageSpan(SpannableStringBuilder sp, ImageInfo imageInfo, int align) {
		if (appContext != null) {
			// 
			// インライン画像埋め込み処理 → ImageSpans
			//
			int length = sp.length();
			CursorPosition cp = new CursorPosition(length, length);
			// With spaces set, insertImage appends one space at the end and spans just that
			// character, so every image occupies exactly one character. file URIs are decoded to a
			// bitmap; other schemes get a placeholder drawable resource.
			ImageSpanHelper.insertImage(appContext, sp, cp, imageInfo, align, true);
		}
	}
	
	
	//
	// toHtml
	//
	public static String toHtml(Spannable spannable) {
		StringBuilder html = new StringBuilder();
		appendSpannable(html, spannable);
		return html.toString();
	}
	

	/**
	 * 内部テキスト形式からHTMLテキストに変換する
	 * @param html output HTML text
	 * @param spanText Modified SpannedString
	 */
	private static void appendSpannable(StringBuilder html, Spannable spanText) {
		// 1. get paragraphSpan as an indicator of end of a new line 
		for (int iString = 0; iString < spanText.length();) {
			// Outer runs break at ParagraphStyle boundaries and inner runs at CharacterStyle
			// boundaries, so the set of character styles is constant within one inner run.
			int jString = spanText.nextSpanTransition(iString, spanText.length(), ParagraphStyle.class);
			// 2. iterate if paragraph start-end
			for (int iChar = iString; iChar < jString;) {
				int jChar = spanText.nextSpanTransition(iChar, jString, CharacterStyle.class);
				// 3. pick-off all characterStyleSpans in range
				CharacterStyle[] styles = spanText.getSpans(iChar, jChar, CharacterStyle.class);
				
				// Each style covering the run is opened at the start of every run and closed at
				// its end, so a style spanning several runs is closed and reopened at each
				// boundary. For example, bold over "ab" with italic only on "b" writes a
				// bold-wrapped "a", then bold and italic tags around "b". Zero-length spans are
				// skipped so they emit no empty tag pairs.
				for (CharacterStyle style : styles) {
					// skip zero length spans
					if (spanText.getSpanStart(style) != spanText.getSpanEnd(style)) {
						appendStyleTag(html, style, true);
					}
				}
				
				boolean matchImageSpan = false;
				
				// iterate all image spans
				for (CharacterStyle style : styles) {
					if (style instanceof SolvolinImageSpan) {
						SolvolinImageSpan imgSpan = (SolvolinImageSpan) style;
						ImageInfo imageInfo = imgSpan.imageInfo;
						
						String imageHtml;
						// Alignment 2 marks photo-list images and yields the plain anchor.
						// Baseline and any other value yield the inline anchor carrying the
						// android-app-inline-photo class.
						switch (imgSpan.alignment) {
						case SolvolinImageSpan.ALIGN_BASELINE:
							imageHtml = buildImageLink(imageInfo, true);
							break;
						case 2:
							imageHtml = buildImageLink(imageInfo, false);
							break;
						default:
							imageHtml = buildImageLink(imageInfo, true);
							break;
						}
						
						// append to html
						html.append(imageHtml);
						// The run's text, the single space under the image, is replaced by the
						// anchor. Only the first image span found in the run is written.
						matchImageSpan = true;
						
						// only one must be handled per each range
						break;
					}
				}
				
				//
				// flush subsquence
				// if the character region has no image span
				//
				if (!matchImageSpan) {
					// Text is copied unescaped, which is how the literal tag text kept by fromHtml
					// becomes markup again.
					html.append(spanText.subSequence(iChar, jChar));
				}
				// Closing tags in the reverse of their opening order keeps them properly nested.
				for (int iStyle = styles.length - 1; iStyle >= 0; iStyle--) {
					CharacterStyle style = styles[iStyle];
					// flush closing tags in reverse order
					if (spanText.getSpanStart(style) != spanText.getSpanEnd(style)) {
						appendStyleTag(html, style, false);
					}
				}
				// iChar loop
				iChar = jChar;
			}
			// iString loop
			iString = jString;
		}
	}
	
	private static void appendStyleTag(StringBuilder sb, CharacterStyle style, boolean isOpening) {
		HtmlTag tag = null;

		// Only plain BOLD and ITALIC StyleSpans map to tags. BOLD_ITALIC, image spans and any
		// other style produce nothing, so their text is written without tags.
		if (style instanceof StyleSpan) {
			switch (((StyleSpan) style).getStyle()) {
			case Typeface.BOLD:			tag = BOLD_TAG;		break;
			case Typeface.ITALIC:		tag = ITALIC_TAG;	break;
			}
		} else if (style instanceof SolvolinUnderlineSpan) {
			tag = UNDERLINE_TAG;
		} else if (style instanceof StrikethroughSpan) {
			tag = STRIKE_TAG;
		}
		// append
		if (tag != null) {
			String htmlText = isOpening ? tag.openTag : tag.closeTag;
			sb.append(htmlText);
		}
	}
	
	/**
	 * A fixed pair of opening and closing markup for one style; the four constants below are the
	 * only instances used here.
	 */
	public static final class HtmlTag {
		public HtmlTag(String open, String close) {
			this.openTag = open;
			this.closeTag = close;
		}
		String openTag;
		String closeTag;
	}
	private static final HtmlTag BOLD_TAG	= new HtmlTag("<strong>", "</strong>");
	private static final HtmlTag ITALIC_TAG	= new HtmlTag("<em>", "</em>");
	/**
	 * These style strings contain the words fromHtml tests for, so they read back into the same
	 * span classes.
	 */
	private static final HtmlTag UNDERLINE_TAG = new HtmlTag("<span style=\"text-decoration: underline;\">", "</span>");
	private static final HtmlTag STRIKE_TAG = new HtmlTag("<span style=\"text-decoration: line-through;\">", "</span>");
	
	/**
	 * Public access to the non-inline anchor, the same markup written for photo-list images.
	 */
	public static String imageHtml(ImageInfo imageInfo) {
		return buildImageLink(imageInfo, false);
	}
	/**
	 * 画像リンク
	 * @param imageInfo image data
	 * @param inline true for an inline photo link
	 * @return anchor HTML
	 */
	private static String buildImageLink(ImageInfo imageInfo, boolean inline) {
		// Null path or name fields are written as empty strings; the values are HTML-escaped.
		String imageThumbnailQ = "<img src=\"{thumbnail_path}\" alt=\"{image_name}\">";

		// img from thumbnail-path
		String imageHtml = com.squareup.phrase.Phrase.from(imageThumbnailQ)
				.put("thumbnail_path", imageInfo.thumbnailPath == null ? "" : TextUtils.htmlEncode(imageInfo.thumbnailPath))
				.put("image_name", imageInfo.imageName == null ? "" : TextUtils.htmlEncode(imageInfo.imageName))
				.format().toString();
		
		// a from image-path
		String anchorNormalQ = "<a href=\"{image_path}\" target=\"_blank\">{content}</a>";
		String anchorInlineQ = "<a href=\"{image_path}\" class=\"android-app-inline-photo\" target=\"_blank\">{content}</a>";
		// The img markup goes into content unescaped because it is already HTML. For example, path
		// p, thumbnail t and name n give <a href="p" target="_blank"><img src="t" alt="n"></a>.
		String anchorQ = inline ? anchorInlineQ : anchorNormalQ;

		// image-path はカレントな imageInfo を使う
		String anchorHtml = com.squareup.phrase.Phrase.from(anchorQ)
				.put("image_path", imageInfo.imagePath == null ? "" : TextUtils.htmlEncode(imageInfo.imagePath))
				.put("content", imageHtml)
				.format().toString();
		
		return anchorHtml;
	}
	
	//
	// load-image-contents (callback to impl)
	//
	public interface ContentCallback {
		void onImagesLoaded(Spannable content);
	}
	/**
	 * Calls back once every image span is ready. file URIs count as ready at once, and other URIs
	 * are fetched through the Universal Image Loader singleton. With no image spans the callback
	 * runs immediately.
	 */
	public static void loadImages(final Spannable content, final ContentCallback callback) {
		SolvolinImageSpan[] spans = content.getSpans(0, content.length(), SolvolinImageSpan.class);
		final int count = spans.length;
		// A one-element array lets the anonymous listeners update the shared counter; the callback
		// fires when the counter equals count.
		final int[] countLoaded = {0};
		if (count == 0) {
			callback.onImagesLoaded(content);
		}
		
		for (final SolvolinImageSpan span : spans) {
			Uri uri = Uri.parse(span.imageInfo.imagePath);
			if ("file".equals(uri.getScheme())) {
				countLoaded[0]++;
				if (count == countLoaded[0]) {
					callback.onImagesLoaded(content);
				}
			} else {
				com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener listener = new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
					@Override
					public final void onLoadingComplete(String imageUri, android.view.View view, Bitmap loadedImage) {
						BitmapDrawable ld = new BitmapDrawable(Resources.getSystem(), loadedImage);
						// The downloaded bitmap is sized by ImageSize.scaleToFit against the 120dp
						// pixel limit and replaces the span's placeholder drawable.
						int imageSize = (int)ImageResizer.dp120ToPixels();
						ImageSize clipSize = ImageSize.scaleToFit(loadedImage.getWidth(), loadedImage.getHeight(), imageSize);
						// set bounds
						ld.setBounds(0, 0, clipSize.width, clipSize.height);
						// set drawable
						span.drawable = ld;
						// proceed counter & callback
						countLoaded[0]++;
						if (count == countLoaded[0]) {
							callback.onImagesLoaded(content);
						}
					}
				};

				// load the remote image
				com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
				imageLoader.loadImage(uri.toString(), listener);
			}
		}
	}
	
	//
	// xml > html
	//
	private static String serializeNode(TagNode node) {
		CleanerProperties props = new CleanerProperties();
		SimpleXmlSerializer serializer = new SimpleXmlSerializer(props);
		String xml = serializer.getAsString(node);
		// trim head & tail
		int indexHead = xml.indexOf("<" + node.getName());
		int indexTail = xml.lastIndexOf('>') + 1;
		if (indexHead >= 0 && indexHead <= indexTail) {
			xml = xml.substring(indexHead, indexTail);
		} else {
			xml = null;
		}
		return xml;
	}
	
	private static String openingTag(TagNode node) {
		String xml = serializeNode(node);
		// get first '>' index
		int index = xml.indexOf('>') + 1;
		if (index > 0) {
			return xml.substring(0, index);
		} else {
			return null;
		}
	}
	
	private static String closingTag(TagNode node) {
		// Built from the name alone, so no serialization is needed.
		return new StringBuilder().append("</").append(node.getName()).append('>').toString();
	}

}
