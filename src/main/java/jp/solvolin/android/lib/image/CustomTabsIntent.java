package jp.solvolin.android.lib.image;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Holds an Intent for viewing a URL with Custom Tabs together with its start animation bundle.
 */
public final class CustomTabsIntent {

    /**
     * Extra key for the Custom Tabs session binder.
     */
    public static final String EXTRA_SESSION = "android.support.customtabs.extra.SESSION";

    /**
     * A Custom Tabs options builder for constructing a CustomTabsIntent.
     */
    public static final class CustomTabsIntentBuilder {
        public final Intent intent;
        // Menu items
        public ArrayList<Bundle> menuItems;
        public Bundle startAnimationBundle;

        /**
         * Creates a builder whose intent carries an empty session extra.
         */
        public CustomTabsIntentBuilder() {
            // startAnimationBundle and menuItems start null, not as empty containers.
            intent = new Intent(Intent.ACTION_VIEW);
            startAnimationBundle = null;
            menuItems = null;

            Bundle sessionExtras = new Bundle();
            // Stores the key with a null binder. The result is ignored, so if the call fails the
            // intent goes out without the session extra.
            putBinderCompat(sessionExtras, EXTRA_SESSION);
            intent.putExtras(sessionExtras);
        }

    }

    // API 18未満ではリフレクションでputIBinderを呼ぶ
    private static boolean putBinderCompat(Bundle bundle, String key) {
        try {
            // JELLY_BEAN_MR2 is API 18, the level where putBinder is available.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                bundle.putBinder(key, null);
            } else {
                // Reflection errors are caught and reported as false rather than thrown.
                Method putIBinder = Bundle.class.getMethod("putIBinder", String.class, IBinder.class);
                putIBinder.invoke(bundle, key, null);
            }
            return true;
        } catch (InvocationTargetException e) {
            return false;
        } catch (IllegalAccessException e) {
            return false;
        } catch (IllegalArgumentException e) {
            return false;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    public final Intent intent;
    public final Bundle startAnimationBundle;

    public CustomTabsIntent(Intent intent, Bundle startAnimationBundle) {
        this.intent = intent;
        this.startAnimationBundle = startAnimationBundle;
    }

}
