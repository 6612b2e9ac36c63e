/*
 * Wraps the platform date picker dialog in a support DialogFragment. The caller sets calendar and
 * onDateSetListener before showing it. onCreateDialog seeds the picker from calendar's year, month
 * and day, and the picker's callback forwards the chosen date without the view.
 */
package jp.solvolin.android.datetimepicker.date;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * 日付選択ダイアログ。フレームワークの DatePickerDialog を表示し、確定した日付を onDateSetListener に渡す
 */
public class DatePickerDialog extends DialogFragment {

    /**
     * 日付が確定した時に呼ばれるリスナー
     */
    public interface OnDateSetListener {
        /**
         * @param year        年
         * @param monthOfYear 月(0-11)
         * @param dayOfMonth  日
         */
        void onDateSet(int year, int monthOfYear, int dayOfMonth);
    }

    /** 日付確定時のリスナー */
    public OnDateSetListener onDateSetListener;

    /** 初期表示する日付 */
    public final Calendar calendar = Calendar.getInstance();

    public DatePickerDialog() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Calendar.MONTH is zero-based, so the month passes through unchanged and listeners also
        // get 0-11. calendar is read only while building the dialog, so changing it afterwards
        // does not move the picker.
        return new android.app.DatePickerDialog(getActivity(), new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // With no listener set, the chosen date is dropped.
                if (onDateSetListener != null) {
                    onDateSetListener.onDateSet(year, monthOfYear, dayOfMonth);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }
}
