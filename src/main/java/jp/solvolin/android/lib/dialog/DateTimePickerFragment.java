/*
 * Headless fragment that runs a two-step date-then-time choice in child dialogs and reports the
 * combined value to an OnDateTimeSetListener found at attach time. onCreate builds the date dialog
 * from the DateTime in the arguments. onStart shows whichever dialog exists but is not yet added,
 * onDateSet creates or refreshes the time dialog, and onTimeSet delivers the result. Both dialogs
 * report back through PickerCancelListener: onCancel and onTimeSet set pendingCommit, and the
 * onDismiss that follows closes both dialogs and removes this fragment, once. onResume reconnects
 * dialogs found by tag to this instance.
 */
package jp.solvolin.android.lib.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;

import org.joda.time.DateTime;

import jp.solvolin.android.datetimepicker.date.DatePickerDialog;
import jp.solvolin.android.datetimepicker.time.TimePickerDialog;
import jp.solvolin.android.lib.image.FragmentUtils;

public class DateTimePickerFragment extends Fragment implements DatePickerDialog.OnDateSetListener
        , TimePickerDialog.OnTimeSetListener, PickerCancelListener
{
    private static final String TAG = "DateTimePickerFragment";
    /**
     * DateTime picker callback
     */
    private OnDateTimeSetListener listener;

    /**
     * インスタンス再構築のためにBundleに格納するキー
     */
    enum DateTimeArgumentKey {
        DATETIME,
    }

    /**
     * ダイアログが閉じられたことを示すフラグ
     */
    public boolean cancelled;
    /**
     * 完了により画面遷移中
     */
    public boolean finishing;
    /**
     * 日付のみを選択する指定(このピッカーは常に日付の後に時刻を選択する)
     */
    public boolean dateOnly;
    /**
     * 時刻も選択する指定
     */
    public boolean showTime = true;
    /**
     * ダイアログ終了時に保留中のコミットを実行
     */
    boolean pendingCommit;
    /**
     * ダイアログが既に終了したかどうかを示す
     */
    boolean dismissed;

    /**
     * ダイアログのバックスタック位置
     */
    int backStackId = -1;
    /**
     * DateTime picker dialogs
     */
    private
    @Nullable
    DateDialogFragment dateDialog;
    /**
     * Created only in onDateSet, so it stays null while the date step is open.
     */
    private
    @Nullable
    TimeDialogFragment timeDialog;

    /**
     * DateTime use property
     */
    private
    @Nullable
    DateTime dateTime;

    /**
     * @param dateTime DateTime picker の初期値
     * @return instance
     */
    public static DateTimePickerFragment newInstance(DateTime dateTime) {
        DateTimePickerFragment instance = new DateTimePickerFragment();
        Bundle args = new Bundle();
        // The DateTime is Serializable, so it travels in the arguments; onCreate reads it back on
        // first creation.
        args.putSerializable(DateTimeArgumentKey.DATETIME.toString(), dateTime);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        listener = FragmentUtils.findAncestor(this, OnDateTimeSetListener.class);
        if (listener == null) {
            throw new IllegalStateException("Parent must implement OnDateTimeSetListener.");
        }
        // A reattach while finishing leaves cancelled as it was. Otherwise the flag is cleared, so
        // a later onDismiss can run the teardown.
        if (!finishing) {
            cancelled = false;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Marking cancelled on a plain detach makes any later onDismiss skip the teardown, because
        // that teardown only runs while cancelled is false.
        if (!finishing && !cancelled) {
            cancelled = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a fresh start builds the date dialog. After a restore, dateTime comes from the
        // saved state and the dialogs are looked up by tag in onResume.
        if (savedInstanceState == null) {
            // Needs the arguments set by newInstance; a missing DateTime would fail at getYear
            // below.
            dateTime = (DateTime) getArguments().getSerializable(DateTimeArgumentKey.DATETIME.toString());
            // Joda months run 1 to 12 and the picker's run 0 to 11, hence the minus one: March is
            // 3 here and is passed as 2.
            dateDialog = DateDialogFragment.newInstance(
                    DateTimePickerFragment.this,
                    dateTime.getYear(),
                    dateTime.getMonthOfYear() - 1,
                    dateTime.getDayOfMonth()
            );
        } else {
            // Reads the same key that onSaveInstanceState writes.
            dateTime = (DateTime) savedInstanceState.getSerializable("DateTime");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The time dialog takes priority: if both dialogs exist, the date step is done and only
        // the time step is shown again. Each show clears dismissed and pendingCommit, so the next
        // close can tear down again.
        if ((timeDialog != null) && !timeDialog.isAdded()) {
            dismissed = false;
            pendingCommit = false;
            timeDialog.show(getChildFragmentManager(), "fragment:time_picker");
        } else if ((dateDialog != null) && !dateDialog.isAdded()) {
            dismissed = false;
            pendingCommit = false;
            dateDialog.show(getChildFragmentManager(), "fragment:date_picker");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (dateDialog == null) {

            // Dialogs restored by the child manager are found by their show tags, and their
            // listener fields are pointed back at this instance.
            dateDialog = (DateDialogFragment) getChildFragmentManager().findFragmentByTag("fragment:date_picker");


            if (dateDialog != null) {
                dateDialog.onDateSetListener = this;
            }
        }

        if (timeDialog == null) {
            timeDialog = (TimeDialogFragment) getChildFragmentManager().findFragmentByTag("fragment:time_picker");
            if (timeDialog != null) {
                timeDialog.onTimeSetListener = this;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (dateDialog != null && timeDialog != null) {
            dateDialog.onStop();
            timeDialog.onStop();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // After a cancel, dateTime is null, and null is stored as it is.
        outState.putSerializable("DateTime", dateTime);
    }

    /**
     * 日付が選択されるとこのメソッドが呼び出されます
     *
     * @param year       DatePickerで選択されたyear
     * @param monthOfYear DatePickerで選択されたmonth(0-11)
     * @param dayOfMonth DatePickerで選択されたday
     */
    @Override
    public final void onDateSet(int year, int monthOfYear, int dayOfMonth) {
        // Adding one turns the picker's 0 to 11 month back into Joda's 1 to 12, so 0 becomes
        // January. withDayOfMonth then applies the picked day.
        dateTime = dateTime.withYear(year).withMonthOfYear(monthOfYear + 1).withDayOfMonth(dayOfMonth);

        if (timeDialog == null) {
            // The time dialog opens at the hour and minute already in dateTime and follows the
            // device's 12/24-hour setting.
            timeDialog = TimeDialogFragment.newInstance(
                    DateTimePickerFragment.this,
                    dateTime.getHourOfDay(),
                    dateTime.getMinuteOfHour(),
                    DateFormat.is24HourFormat(getActivity())
            );
            timeDialog.show(getChildFragmentManager(), "fragment:time_picker");
        } else {
            // An existing time dialog is refreshed in place rather than shown again; onStart shows
            // it if it is not added.
            timeDialog.initialHourOfDay = dateTime.getHourOfDay();
            timeDialog.initialMinute = dateTime.getMinuteOfHour();
            timeDialog.editing = false;
        }
    }

    /**
     * 時刻が選択されるとこのメソッドが呼び出されます
     *
     * @param hourOfDay TimePickerで選択されたhourOfDay
     * @param minute    TimePickerで選択されたminutes
     */
    @Override
    public final void onTimeSet(int hourOfDay, int minute) {
        // Seconds are set to zero, while milliseconds are left unchanged.
        dateTime = dateTime.withHourOfDay(hourOfDay).withMinuteOfHour(minute).withSecondOfMinute(0);

        // Set before the callback so that the dismiss that follows can remove this fragment.
        pendingCommit = true;

        listener.onDateTimeSet(dateTime);
    }

    @Override
    public final void onCancel() {
        // Clearing dateTime drops the choice; no listener callback is made for a cancel.
        dateTime = null;
        pendingCommit = true;
    }

    @Override
    public final void onDismiss() {
        // Teardown runs only after a time was set or a dialog was cancelled. cancelled is set just
        // below, which blocks re-entry from the dialogs' own dismiss calls.
        if (!dismissed && (pendingCommit)) {
            if (!cancelled) {
                cancelled = true;
                finishing = false;

                if (dateDialog != null) {
                    if (dateDialog.isAdded()) {
                        dateDialog.dismiss();
                    }
                    dateDialog = null;
                }
                if (timeDialog != null) {
                    if (timeDialog.isAdded()) {
                        timeDialog.dismiss();
                    }
                    timeDialog = null;
                }
                dismissed = true;
                // If a back-stack id was recorded, the stack is popped through that entry
                // inclusive. Otherwise the fragment removes itself, and commitAllowingStateLoss
                // avoids the exception a plain commit throws once the activity state has been
                // saved.
                if (backStackId >= 0) {
                    getFragmentManager().popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    backStackId = -1;
                } else {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.remove(this);
                    ft.commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * DateTime sender callback
     */
    public interface OnDateTimeSetListener {
        void onDateTimeSet(DateTime dateTime);
    }
}
