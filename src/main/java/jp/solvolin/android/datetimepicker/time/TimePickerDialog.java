/*
 * Wraps the platform time picker dialog in a support DialogFragment whose initial time, 24-hour
 * mode and result listener are public fields set by the caller. onCreateDialog builds the dialog
 * from those fields and marks it initialized. onStart then pushes the current initial time into
 * the existing dialog unless editing is set, and sets editing afterwards so later starts keep what
 * the user has changed.
 */
package jp.solvolin.android.datetimepicker.time;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

/**
 * 時刻選択ダイアログ。フレームワークの TimePickerDialog を表示し、確定した時刻を onTimeSetListener に渡す
 */
public class TimePickerDialog extends DialogFragment {

    /**
     * 時刻が確定した時に呼ばれるリスナー
     */
    public interface OnTimeSetListener {
        /**
         * @param hourOfDay 時(0-23)
         * @param minute    分
         */
        void onTimeSet(int hourOfDay, int minute);
    }

    /** 時刻確定時のリスナー */
    public OnTimeSetListener onTimeSetListener;

    /** 初期表示する時 */
    public int initialHourOfDay;
    /** 初期表示する分 */
    public int initialMinute;
    /** 24時間表示 */
    public boolean is24HourMode;
    /** ピッカーが初期値を読み込んで編集中であることを示す(false の時は表示時に初期値を読み直す) */
    public boolean editing;
    /** ダイアログが初期値で作られたことを示す */
    public boolean initialized;

    public TimePickerDialog() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Marks that a dialog exists, so onStart may call updateTime on it.
        initialized = true;
        return new android.app.TimePickerDialog(getActivity(), new android.app.TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The picker view is dropped, and with no listener set the chosen time is ignored.
                if (onTimeSetListener != null) {
                    onTimeSetListener.onTimeSet(hourOfDay, minute);
                }
            }
        }, initialHourOfDay, initialMinute, is24HourMode);
    }

    @Override
    public void onStart() {
        super.onStart();
        // 初期値が変わった後は、保存された表示ではなく新しい初期値を表示する
        if (initialized && !editing && getDialog() instanceof android.app.TimePickerDialog) {
            ((android.app.TimePickerDialog) getDialog()).updateTime(initialHourOfDay, initialMinute);
        }
        // Set after the check above, so only a start that follows clearing editing re-reads the
        // initial values; starts after that leave the picker as the user left it.
        editing = true;
    }
}
