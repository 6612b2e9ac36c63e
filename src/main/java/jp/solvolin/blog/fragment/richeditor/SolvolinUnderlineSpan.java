/*
 * An underline span type of its own that adds no behaviour to UnderlineSpan.
 */
package jp.solvolin.blog.fragment.richeditor;

import android.text.style.UnderlineSpan;

public class SolvolinUnderlineSpan extends UnderlineSpan {
}
