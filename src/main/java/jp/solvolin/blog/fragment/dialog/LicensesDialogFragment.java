/*
 * Shows the open-source license list from an XML resource in an AlertDialog with a close button.
 * newInstance puts the resource ID in the arguments, onCreate reads it back, and onCreateDialog
 * fills a LicenseView from it.
 */
package jp.solvolin.blog.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import java.io.IOException;

import jp.solvolin.blog.R;

import org.xmlpull.v1.XmlPullParserException;

/**
 * オープンソースライセンス表示用ダイアログ
 *
 */
public class LicensesDialogFragment extends DialogFragment {
    private static final String TAG = "LicensesDialogFragment";

    private static final String ARG_LICENSES_XML_ID = "ARG_LICENSES_XML_ID";

    private int xmlId;

    public static LicensesDialogFragment newInstance() {
        LicensesDialogFragment fragment = new LicensesDialogFragment();

        Bundle args = new Bundle();
        // Always the same resource; the argument only carries it through to onCreate.
        args.putInt(ARG_LICENSES_XML_ID, R.xml.licenses);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        xmlId = args.getInt(ARG_LICENSES_XML_ID);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.notices_title)
                    .setPositiveButton(R.string.notices_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closing only dismisses the dialog; nothing is reported back.
                            dismiss();
                        }
                    })
                    .setView(createLicensesView()).create();
    }

    private View createLicensesView() {
        // setLicenses can fail while reading or parsing the XML. In that case the stack trace is
        // printed and null is returned, so the dialog then has a title and close button but no
        // license list.
        com.larswerkman.licenseview.LicenseView license = new com.larswerkman.licenseview.LicenseView(getActivity());
        try {
            license.setLicenses(xmlId);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            license = null;
        } catch (IOException e) {
            e.printStackTrace();
            license = null;
        }
        return license;
    }
}
