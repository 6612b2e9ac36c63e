package jp.solvolin.blog.fragment.richeditor;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

/**
 * Util of Span, preferred to simply Spans.
 *
 */

public class SpanUtils {
    private static final String TAG = "SpanUtils";

    /**
     * Describe spans human understandable in plain-text.
     *
     * @param spannable spannable object to search spans.
     * @param start the start offset of spannable.
     * @param end the end offset of spannable.
     * @return a string describes spans.
     */
    public static String describeSpans(Spannable spannable, int start, int end) {
        // Object.class returns every span touching the range, including non-style ones, which are
        // listed as "???".
        Object[] spans = spannable.getSpans(start, end, Object.class);
        StringBuilder sb = new StringBuilder();

        for (Object span : spans) {
            int spanStart = spannable.getSpanStart(span);
            int spanEnd = spannable.getSpanEnd(span);
            int spanFlag = spannable.getSpanFlags(span);

            // styleがcharacterStyleのサブクラスであることもあるので、これが先
            if (span instanceof StyleSpan) {
                StyleSpan ss = (StyleSpan) span;
                // A style other than the four Typeface constants keeps "?".
                String name = "?";
                switch (ss.getStyle()) {
                case Typeface.BOLD:
                    name = "B";
                    break;
                case Typeface.ITALIC:
                    name = "I";
                    break;
                case Typeface.BOLD_ITALIC:
                    name = "BI";
                    break;
                case Typeface.NORMAL:
                    name = "N";
                    break;
                default:
                }
                sb.append(describeSpan(name, spanStart, spanEnd, spanFlag));
            } else if (span instanceof CharacterStyle) {
                String name = "?";
                if (span instanceof StrikethroughSpan) {
                    name = "S";
                } else if (span instanceof UnderlineSpan) {
                    name = "U";
                } else if (span instanceof SolvolinImageSpan) {
                    name = "i";
                }
                sb.append(describeSpan(name, spanStart, spanEnd, spanFlag));
            } else {
                // Spans that are not CharacterStyle are listed without position or flags.
                String name = "???";
                sb.append(name);
            }

            // Every entry ends with " / ", so a non-empty result ends with the separator and no
            // spans gives "".
            sb.append(" / ");
        }
        return sb.toString();
    }

    /** Return description of a span.
     *
     * @param name name of a span.
     * @param start start position of a span.
     * @param end end position of a span.
     * @param flag one of {@link Spanned#SPAN_EXCLUSIVE_EXCLUSIVE} and others.
     * @return a string describes the span.
     */
    private static String describeSpan(String name, int start, int end, int flag) {
        String head = "<";
        String tail = ">";
        // The whole flag value is compared, so a flag with extra bits set falls to default and
        // prints "<" and ">". A parenthesis marks an inclusive side, a bracket an exclusive one: a
        // BOLD span 2-5 with SPAN_EXCLUSIVE_EXCLUSIVE gives "S[B]:[2-5]".
        switch (flag) {
        case Spanned.SPAN_INCLUSIVE_INCLUSIVE:
            head = "(";
            tail = ")";
            break;
        case Spanned.SPAN_INCLUSIVE_EXCLUSIVE:
            head = "(";
            tail = "]";
            break;
        case Spanned.SPAN_EXCLUSIVE_INCLUSIVE:
            head = "[";
            tail = ")";
            break;
        case Spanned.SPAN_EXCLUSIVE_EXCLUSIVE:
            head = "[";
            tail = "]";
            break;
        default:
        }
        return String.format("S[%s]:%s%d-%d%s", name, head, start, end, tail);
    }

    /**
     * Copy CharacterStyle.<br>
     * Use when you want to split or origin of span doesn't own style of span.
     * @param origin origin of style to copy.
     * @return copied style.
     */
    public static CharacterStyle copyStyle(CharacterStyle origin) {
        // Only StyleSpan, SolvolinUnderlineSpan and StrikethroughSpan are supported; any other type,
        // including a plain UnderlineSpan, throws. Each call returns a new instance, so the copy
        // can be set on another range without moving the origin.
        if (origin instanceof StyleSpan) {
            int style = ((StyleSpan) origin).getStyle();
            return new StyleSpan(style);
        }

        if (origin instanceof SolvolinUnderlineSpan) {
            return new SolvolinUnderlineSpan();
        }

        if (origin instanceof StrikethroughSpan) {
            return new StrikethroughSpan();
        }
        throw new IllegalArgumentException("Unsupported CharacterStyle.");
    }

    /**
     * Judge whether a range has StyleSpan of a {@code type}. Ex:
     * {@link android.graphics.Typeface#BOLD}
     *
     * @param text target text
     * @param start start offset in text
     * @param end end offset in text
     * @param type type of style
     * @return if has at least one {@link StyleSpan} which is of {@code type} and covers the range.
     */
    public static boolean hasStyle(Spannable text, int start, int end, int type) {
        Object[] spans = text.getSpans(start, end, Object.class);

        // 範囲全体を覆うスパンだけを対象とする
        for (Object span : spans) {
            if (span instanceof StyleSpan) {
                StyleSpan spanStyle = (StyleSpan) span;
                if (spanStyle.getStyle() == type) {
                    int spanStart = text.getSpanStart(spanStyle);
                    int spanEnd = text.getSpanEnd(spanStyle);
                    // Only spans covering the whole range count, and the style must match exactly:
                    // a BOLD_ITALIC span does not count for BOLD. With start == end, a span that
                    // merely touches the point also passes.
                    if (spanStart <= start && spanEnd >= end) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Whether the span has the CharacterStyle of the class
     *
     * @param text spannable object.
     * @param start start offset of span.
     * @param end end offset of span.
     * @param cstyle class extends CharacterStyle
     * @return true when has the style
     */
    public static boolean hasSpanOfClass(Spannable text, int start, int end, Class<? extends CharacterStyle> cstyle) {
        Object[] spans = text.getSpans(start, end, Object.class);
        for (Object span : spans) {
            // Exact class match, so subclasses do not count. Unlike hasStyle, any overlap is
            // enough.
            if (span.getClass() == cstyle) {
                return true;
            }
        }
        return false;
    }

    /**
     * Remove StyleSpan which has style of type.
     *
     * @param text spannable object.
     * @param start start offset of span.
     * @param end end offset of span.
     * @param type style of type.
     */
    public static void removeStyle(Spannable text, int start, int end, int type) {
        // With a cursor (start == end), spans are never split; the style is dropped from each
        // touching span's whole range.
        boolean hasRange = (start != end);
        StyleSpan[] styleSpans = text.getSpans(start, end, StyleSpan.class);
        for (StyleSpan styleSpan : styleSpans) {
            // Bit test: a BOLD_ITALIC span (3) matches type BOLD (1) because 3 & 1 == 1.
            if (type == (styleSpan.getStyle() & type)) {
                // Bounds and flags are read before removeSpan, since a detached span no longer has
                // a position.
                int s = text.getSpanStart(styleSpan);
                int e = text.getSpanEnd(styleSpan);
                int flag = text.getSpanFlags(styleSpan);
                int style = styleSpan.getStyle();
                // Clears only the removed bits: BOLD_ITALIC ^ BOLD leaves ITALIC, and 0 means
                // nothing is left to reapply.
                style ^= type;
                text.removeSpan(styleSpan);

                // The parts outside the range keep the full original style. For BOLD_ITALIC over
                // 0-10 with BOLD removed on 3-5, this gives BOLD_ITALIC on 0-3 and 5-10, plus
                // ITALIC on 0-10 from below.
                if (hasRange) {
                    if (s < start) {
                        text.setSpan(new StyleSpan(styleSpan.getStyle()), s, start, flag);
                    }
                    if (e > end) {
                        text.setSpan(new StyleSpan(styleSpan.getStyle()), end, e, flag);
                    }
                }

                // スタイル変更するなら、span範囲自体はカーソルがあれば全範囲になるようになっている。
                if (style != 0) {
                    text.setSpan(new StyleSpan(style), s, e, flag);
                }
            }
        }
    }

    /**
     * Removes span of class from span between start to end.
     *
     * @param text spannable object.
     * @param start start offset of span.
     * @param end end offset of span.
     * @param cstyle class extends CharacterStyle.
     */
    public static void removeSpanOfClass(Spannable text, int start, int end, Class<? extends CharacterStyle> cstyle) {
        boolean hasRange = (start != end);
        // Only CharacterStyle spans are considered; the class is then matched exactly.
        CharacterStyle[] styleSpans = text.getSpans(start, end, CharacterStyle.class);
        for (CharacterStyle styleSpan : styleSpans) {
            if (styleSpan.getClass() == cstyle ) {
                int s = text.getSpanStart(styleSpan);
                int e = text.getSpanEnd(styleSpan);
                int flag = text.getSpanFlags(styleSpan);
                text.removeSpan(styleSpan);

                // The span is not reapplied over the range itself, so the style is gone from it.
                // The outer parts are rebuilt with newInstance, which needs an accessible
                // no-argument constructor; if that fails, the part is not restored and only a
                // stack trace is printed.
                if (hasRange) {
                    if (s < start) {
                        try {
                            text.setSpan(cstyle.newInstance(), s, start, flag);
                        } catch (InstantiationException e1) {
                            e1.printStackTrace();
                        } catch (IllegalAccessException e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (e > end) {
                        try {
                            text.setSpan(cstyle.newInstance(), end, e, flag);
                        } catch (InstantiationException e1) {
                            e1.printStackTrace();
                        } catch (IllegalAccessException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
