/*
 * Lets an image in editor text keep its ImageInfo and character range through a Parcel round trip.
 * Both constructors fix the parent's vertical alignment to ALIGN_BASELINE. A span rebuilt by
 * CREATOR has no parent drawable, so the drawable field is what gives it something to measure and
 * draw.
 */
package jp.solvolin.blog.fragment.richeditor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.style.ImageSpan;

import jp.solvolin.blog.apiwrapper.ImageInfo;

/**
 * Image span that carries ImageInfo and its range, and can be parcelled. When the drawable field is
 * set, that drawable is measured and drawn by its bounds instead of the parent's.
 */
public class SolvolinImageSpan extends ImageSpan implements Parcelable {

	@SuppressWarnings("unused")
	private static final String TAG = SolvolinImageSpan.class.getSimpleName();
	
	@SuppressWarnings("hiding")
	public static final Parcelable.Creator<SolvolinImageSpan> CREATOR =
			new Parcelable.Creator<SolvolinImageSpan>() {

		@Override
		public SolvolinImageSpan createFromParcel(Parcel source) {
			// Reads in the same order that writeToParcel writes: ImageInfo, alignment, spanStart,
			// spanEnd. Changing one side requires changing the other.
			ImageInfo imageInfo = 
					source.readParcelable(ImageInfo.class.getClassLoader());
			int alignment = source.readInt();
			int spanStart = source.readInt();
			int spanEnd = source.readInt();
			
			SolvolinImageSpan imageSpan = 
					new SolvolinImageSpan(imageInfo);
			
			// The alignment value is only kept in this field and written back to the parcel;
			// drawing reads the parent's alignment instead.
			imageSpan.alignment = alignment;
			imageSpan.setSpanRange(spanStart, spanEnd);
			
			return imageSpan;
		}

		@Override
		public SolvolinImageSpan[] newArray(int size) {
			return new SolvolinImageSpan[size];
		}

	};
	
	public ImageInfo imageInfo;

	/**
	 * These offsets are stored for callers; measuring and drawing never read them.
	 */
	public int spanStart;
	private int spanEnd;
	/**
	 * When this is non-null, getSize and draw use it and skip the parent's drawable.
	 */
	Drawable drawable;
	int alignment;
	
	protected SolvolinImageSpan(ImageInfo imageInfo) {
		// CREATOR uses this constructor; the parent receives no drawable.
		super((Drawable) null, ALIGN_BASELINE);
		
		this.imageInfo = imageInfo;
	}
	
	public SolvolinImageSpan(Drawable d, ImageInfo imageInfo) {
		super(d, ALIGN_BASELINE);
		
		this.imageInfo = imageInfo;
	}
	
	public final void setSpanRange(int spanStart, int spanEnd) {
		this.spanStart = spanStart;
		this.spanEnd = spanEnd;
	}

	public final int getSpanEnd() {
		// Returns the larger offset, for example 6 for 5..6.
		return spanEnd < spanStart ? spanStart : spanEnd;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
			Paint.FontMetricsInt fm) {
		if (drawable == null) {
			return super.getSize(paint, text, start, end, fm);
		} else {		
			Rect bounds = drawable.getBounds();
			if (fm != null) {
				// Makes the image stand on the baseline: it reaches up by the bounds' bottom and
				// nothing hangs below. For example, bounds of 0,0,120,80 give ascent -80, descent
				// 0 and a returned width of 120.
				fm.ascent = -bounds.bottom;
				fm.descent = 0;
	
				fm.top = fm.ascent;
				fm.bottom = 0;
			}
	
			return bounds.right;
		}
	}

	@Override
	public void draw(Canvas canvas, CharSequence text,
			int start, int end, float x, 
			int top, int y, int bottom, Paint paint) {
		if (drawable == null) {
			super.draw(canvas, text, start, end, x, top, y, bottom, paint);
		} else {		
			Drawable b = drawable;
			canvas.save();
	
			// Lines the image's bottom up with the line bottom, then lifts it by the font descent
			// so it rests on the baseline. For example, bottom 100, image bottom 80 and descent 5
			// give a vertical shift of 15.
			int transY = bottom - b.getBounds().bottom;
			if (mVerticalAlignment == ALIGN_BASELINE) {
				transY -= paint.getFontMetricsInt().descent;
			}
	
			canvas.translate(x, transY);
			b.draw(canvas);
			canvas.restore();
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(imageInfo, 0);
		dest.writeInt(alignment);
		dest.writeInt(spanStart);
		dest.writeInt(spanEnd);
	}

}
