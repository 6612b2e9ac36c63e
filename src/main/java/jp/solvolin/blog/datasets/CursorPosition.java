/*
 * Keeps an editor's selection as a start and end offset, reordered so start is never greater than
 * end, and lets it travel through a Parcel. Two positions are equal when both offsets match.
 */
package jp.solvolin.blog.datasets;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.EditText;

/**
 * editor text cursor.
 */
public class CursorPosition implements Parcelable {
	public int start;
	public int end;

	/** EditText のカーソル位置を保持する */
	public CursorPosition(EditText editText) {
		// Android may report the selection start after its end; the other constructor puts them in
		// order.
		this(editText.getSelectionStart(), editText.getSelectionEnd());
	}

	public CursorPosition(int start, int end) {
		this.start = start;
		this.end = end;
		// start <= end になるよう入れ替える
		if (this.start > this.end) {
			int tmp = this.start;
			this.start = this.end;
			this.end = tmp;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof CursorPosition)) {
			return false;
		}

		CursorPosition another = (CursorPosition) o;
		if (start == another.start && end == another.end) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(start);
		parcel.writeInt(end);
	}

	/**
	 * Values are read as written, without reordering; written instances were already ordered by
	 * the constructor.
	 */
	private CursorPosition(Parcel parcel) {
		start = parcel.readInt();
		end = parcel.readInt();
	}

	public static final Creator<CursorPosition> CREATOR = new Creator<CursorPosition>() {
		@Override
		public CursorPosition createFromParcel(Parcel parcel) {
			return new CursorPosition(parcel);
		}

		@Override
		public CursorPosition[] newArray(int size) {
			return new CursorPosition[size];
		}
	};
}
