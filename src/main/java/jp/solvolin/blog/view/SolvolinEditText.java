/*
 * An EditText that forwards each cursor or selection change to a single optional listener. The
 * listener gets no offsets, so it has to read them from the view. The base class handles the
 * change first, so the listener sees the updated selection.
 */
package jp.solvolin.blog.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class SolvolinEditText extends EditText {

    private static final String TAG = "SolvolinEditText";

    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }

    private OnSelectionChangedListener selectionListener;

    public SolvolinEditText(Context context) {
        super(context);
    }

    public SolvolinEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SolvolinEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        // The null check also covers selection changes before any listener has been set.
        if(selectionListener != null) selectionListener.onSelectionChanged();
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.selectionListener = listener;
    }
}
