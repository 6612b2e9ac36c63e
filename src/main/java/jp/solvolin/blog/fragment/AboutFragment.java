/*
 * Shows the about screen loaded from the about preference XML. Once the activity exists it puts
 * the app version name into the version entry's summary. Taps on the mail, privacy, agreement and
 * licenses keys start a mail intent, open one of two custom tabs, or show the licenses dialog.
 */
package jp.solvolin.blog.fragment;

import android.content.ActivityNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import jp.solvolin.blog.R;
import jp.solvolin.blog.fragment.dialog.LicensesDialogFragment;
import jp.solvolin.android.lib.appinfo.AppVersion;
import jp.solvolin.android.lib.util.IntentHelper;

/**
 * このアプリに関する各種リンクを表示
 */
public class AboutFragment extends PreferenceFragmentCompat {
    private static final String TAG = "AboutFragment";

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // 設定ファイルを読み込み
        addPreferencesFromResource(R.xml.about);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // バージョン表示
        Preference vPref = findPreference("AboutPref.Key.Version");
        // findPreference looks up the entry declared in R.xml.about, so this key string must match
        // the key in that resource.
        vPref.setSummary(AppVersion.getVersionName(getActivity()));
    }

    @Override
    public final boolean onPreferenceTreeClick(Preference preference) {
        // Keys with no case here, such as the version entry, do nothing in this method.
        switch (preference.getKey()) {
            case "AboutPref.Key.Contact.Mail":
                try {
                    // メール送信
                    String subject = "[Example サービス] / ブログ(Androidアプリ)に関するお問い合わせ";
                    // The leading blank lines leave room for the user's text above the marker
                    // line. Below it go the device maker and product, the Android release and API
                    // level, and the app name with its version name and code.
                    String body = "\n\n\n\n\n==ここより上に記入してください==" +
                            "\nDevice: " + Build.MANUFACTURER + " " + Build.PRODUCT +
                            "\nOS: Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")" +
                            "\nApp: " + getString(R.string.app_name)+" (" + AppVersion.getVersionName(getActivity()) + "/" + AppVersion.getVersionCode(getActivity()) + ")";
                    IntentHelper.sendMail(getActivity(), "info@mail.example", subject, body);

                } catch (ActivityNotFoundException e) {
                    // When no app can handle the mail intent, the exception is logged to
                    // Crashlytics as a non-fatal and the user sees a toast, so the app does not
                    // crash.
                    Crashlytics.logException(e);

                    Toast.makeText(getActivity(), "メール送信アプリがインストールされていないため処理を中断しました", Toast.LENGTH_SHORT).show();
                }
                break;
            case "AboutPref.Key.PrivacyPolicy":
                IntentHelper.openCustomTab(getActivity(), "http://terms.example/article/5425077.html");
                break;
            case "AboutPref.Key.Agreement":
                IntentHelper.openCustomTab(getActivity(), "http://terms.example/article/5425167.html");
                break;
            case "AboutPref.Key.Licenses":
                // ライセンス情報のダイアログ表示
                LicensesDialogFragment.newInstance().show(getFragmentManager(), "licences_dialog");
                break;
        }

        // The superclass is called for every key, handled here or not, and its return value is
        // passed through unchanged.
        return super.onPreferenceTreeClick(preference);
    }
}
