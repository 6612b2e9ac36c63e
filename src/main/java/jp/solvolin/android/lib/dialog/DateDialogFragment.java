/*
 * Date picker dialog fragment that receives its start date and its date-set listener through
 * newInstance and is kept across configuration changes. It forwards cancel and dismiss to a
 * PickerCancelListener that it must find at attach time. onDestroyView clears the dismiss message
 * so that destroying the view does not close the kept dialog.
 */
package jp.solvolin.android.lib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import java.util.Calendar;

import jp.solvolin.android.datetimepicker.date.DatePickerDialog;
import jp.solvolin.android.lib.image.FragmentUtils;

public class DateDialogFragment extends DatePickerDialog {
    private static final String TAG = "DateDialogFragment";

    private PickerCancelListener cancelListener;

    public static DateDialogFragment newInstance(DatePickerDialog.OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        DateDialogFragment ret = new DateDialogFragment();
        ret.onDateSetListener = callBack;
        // monthOfYear goes straight into Calendar.MONTH, so it is zero-based: 0 is January and 11
        // is December.
        ret.calendar.set(Calendar.YEAR, year);
        ret.calendar.set(Calendar.MONTH, monthOfYear);
        ret.calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // The fragment is retained because onDateSetListener is a plain field, not part of any
        // Bundle, and would otherwise be lost on recreation.
        ret.setRetainInstance(true);
        return ret;
    }


    @Override
    public void onCancel(DialogInterface dialog){
        super.onCancel(dialog);
        // A cancel is reported here, and the dismiss that follows is reported in onDismiss, so the
        // parent sees onCancel then onDismiss.
        cancelListener.onCancel();
    }

    @Override
    public void onDismiss(DialogInterface dialog){
        super.onDismiss(dialog);
        cancelListener.onDismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing at attach lets onCancel and onDismiss use cancelListener without a null check.
        cancelListener = FragmentUtils.findAncestor(this, PickerCancelListener.class);
        if (cancelListener == null) {
            throw new IllegalStateException("Parent must implement DateTimePickerCancelInterface.");
        }
    }

    @Override
    public void onDestroyView () {
        Dialog dialog = getDialog();

        // 保持されたダイアログが破棄時に閉じられないよう dismiss メッセージを外す
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }
}
