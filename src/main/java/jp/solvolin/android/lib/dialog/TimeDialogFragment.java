/*
 * Time picker dialog fragment built like the date one. newInstance sets the listener, the starting
 * hour and minute and the 12/24-hour mode, clears editing and initialized, and marks the fragment
 * retained. Cancel and dismiss are forwarded to a PickerCancelListener that must be found at
 * attach time. onDestroyView clears the dismiss message so the kept dialog survives view teardown.
 */
package jp.solvolin.android.lib.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import jp.solvolin.android.datetimepicker.time.TimePickerDialog;
import jp.solvolin.android.lib.image.FragmentUtils;

public class TimeDialogFragment extends TimePickerDialog {
    private static final String TAG = "TimeDialogFragment";

    private PickerCancelListener cancelListener;

    public static TimeDialogFragment newInstance(TimePickerDialog.OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
        TimeDialogFragment ret = new TimeDialogFragment();
        ret.onTimeSetListener = callBack;
        // hourOfDay is 0 to 23, as produced by Joda's getHourOfDay in DateTimePickerFragment.
        ret.initialHourOfDay = hourOfDay;
        ret.initialMinute = minute;
        ret.is24HourMode = is24HourView;
        ret.editing = false;
        ret.initialized = false;
        // Retained because the listener and the initial values are plain fields and are not saved
        // in any Bundle.
        ret.setRetainInstance(true);
        return ret;
    }

    @Override
    public void onCancel(DialogInterface dialog){
        super.onCancel(dialog);
        cancelListener.onCancel();
    }

    @Override
    public void onDismiss(DialogInterface dialog){
        super.onDismiss(dialog);
        // Also runs after a cancel, so the parent sees onCancel and then onDismiss.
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
