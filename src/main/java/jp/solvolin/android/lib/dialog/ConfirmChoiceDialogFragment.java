/*
 * Single-choice list dialog whose confirm button stays disabled until a row is picked. onCreate
 * reads the id, title, items and button labels from the arguments, and onCreateDialog builds the
 * AlertDialog. Its show listener then takes over the positive button, so the button reports the
 * choice to the callback and dismisses only when selectedItem holds a real row index. The negative
 * button gets no listener of its own.
 */
package jp.solvolin.android.lib.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

public class ConfirmChoiceDialogFragment extends BaseChoiceDialogFragment {

    private static final String TAG = "ConfirmChoiceDialogFragment";

    private Button positiveButton;
    private String title;
    private String positiveButtonText;
    private String negativeButtonText;
    /**
     * INVALID_POSITION means no row has been chosen yet. It is also passed as the checked item, so
     * the list opens with nothing checked.
     */
    private int selectedItem = AdapterView.INVALID_POSITION;

    public enum ConfirmChoiceArgument {
        DIALOG_ID,
        TITLE,
        ITEMS,
        POSITIVE_BUTTON, NEGATIVE_BUTTON,
    }

    public static final class ConfirmChoiceBuilder {
        public Bundle args = new Bundle();

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            dialogId = arguments.getInt(ConfirmChoiceArgument.DIALOG_ID.toString(), 0);
            title = arguments.getString(ConfirmChoiceArgument.TITLE.toString());
            items = arguments.getStringArray(ConfirmChoiceArgument.ITEMS.toString());
            // Missing labels fall back to the platform OK and Cancel strings. getString needs an
            // attached fragment, which is the case by onCreate.
            positiveButtonText = arguments.getString
                    (ConfirmChoiceArgument.POSITIVE_BUTTON.toString(),
                            getString(android.R.string.ok));

            negativeButtonText = arguments.getString
                    (ConfirmChoiceArgument.NEGATIVE_BUTTON.toString(),
                            getString(android.R.string.cancel));
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only records the row; nothing is reported until the positive button is
                        // pressed.
                        selectedItem = which;
                        // positiveButton is assigned in onShow, which runs before any row can be
                        // tapped.
                        positiveButton.setEnabled(true);
                    }
                })
                .setPositiveButton(positiveButtonText, null)
                .setNegativeButton(negativeButtonText, null)
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // The button starts disabled on each show; the row listener above enables it.
                positiveButton.setEnabled(false);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (selectedItem != AdapterView.INVALID_POSITION){
                            callback.onChoiceSelected(dialogId, selectedItem);
                            dialog.dismiss();
                        }
                    }
                });
            }
        });

        return dialog;
    }

}
