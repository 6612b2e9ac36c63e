package jp.solvolin.android.lib.view;

import android.app.Dialog;
import android.os.Bundle;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * 入力が空の間はダイアログのボタンを無効にする EditText 用ダイアログ
 */
public final class EditTextPreferenceDialog extends android.support.v7.preference.EditTextPreferenceDialogFragmentCompat {
	
  public static EditTextPreferenceDialog newInstance(String key) {
    EditTextPreferenceDialog fragment = new EditTextPreferenceDialog();
    Bundle b = new Bundle(1);
    // The key is stored in a one-entry bundle as the fragment's arguments.
    b.putString("key", key);
    fragment.setArguments(b);
    return fragment;
  }

  EditText editText;

  @Override
  public final void onBindDialogView(View view) {
    super.onBindDialogView(view);
    this.editText = ((EditText) view.findViewById(android.R.id.edit));
    // Removing first keeps the same watcher from being added twice when onBindDialogView runs again.
    this.editText.removeTextChangedListener(this.watcher);
    this.editText.addTextChangedListener(this.watcher);
  }


  private EnableOnTextWatcher watcher = new EnableOnTextWatcher();

  final class EnableOnTextWatcher implements TextWatcher {
    private EnableOnTextWatcher() {
    }

    @Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
	public final void afterTextChanged(Editable s) {
      Dialog dialog = EditTextPreferenceDialog.this.getDialog();
      // Only an AlertDialog is touched; other dialog types keep their button state. Empty text
      // disables the button and any text enables it.
      if ((dialog instanceof AlertDialog)) {
        ((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(EditTextPreferenceDialog.this.editText.getText().toString()));
      }
    }
  }
}
