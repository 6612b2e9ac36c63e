/*
 * Shows a plain item-list AlertDialog built from values held in the fragment arguments.
 * ChoiceBuilder fills a Bundle and hands it to a new instance through setArguments. onCreate
 * copies the id, title and items into fields, and onCreateDialog builds the dialog from them. A
 * tap or a cancel goes to the callback resolved by the base class.
 */
package jp.solvolin.android.lib.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

public class ChoiceDialogFragment extends BaseChoiceDialogFragment {
    private static final String TAG = "ChoiceDialogFragment";

    private String title;

    public enum ChoiceArgument {
        DIALOG_ID,
        TITLE,
        ITEMS,
    }

    public static final class ChoiceBuilder {
        public Bundle args = new Bundle();

        /**
         * ダイアログのIDにデフォルト値を設定します。
         *
         * @return Builder
         */
        public ChoiceBuilder useDefaultId() {
            // Writes 100 under the DIALOG_ID key; without this call onCreate falls back to 0.
            args.putInt(ChoiceArgument.DIALOG_ID.toString(), 100);
            return this;
        }

        /**
         * ChoiceDialogFragment を生成します。
         *
         * @return ChoiceDialogFragment
         */
        public ChoiceDialogFragment create() {
            ChoiceDialogFragment instance = new ChoiceDialogFragment();
            instance.setArguments(args);
            return instance;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The enum names, through toString(), are the Bundle keys, so the writer and onCreate
            // must use the same constants. A missing id reads as 0, while a missing title or item
            // list stays null.
            dialogId = arguments.getInt(ChoiceArgument.DIALOG_ID.toString(), 0);
            title = arguments.getString(ChoiceArgument.TITLE.toString());
            items = arguments.getStringArray(ChoiceArgument.ITEMS.toString());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        callback.onDialogCancelled();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        // A null title is simply never set on the builder.
        if (title != null) {
            builder.setTitle(title);
        }

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped row in items; it is sent with dialogId so a
                // parent showing several dialogs can tell them apart.
                callback.onChoiceSelected(dialogId, which);
            }
        });

        return builder.create();
    }

}
