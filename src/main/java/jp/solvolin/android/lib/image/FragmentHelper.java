package jp.solvolin.android.lib.image;

import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

/**
 * {@link LoaderManager} への登録処理の補助クラス
 */
public class FragmentHelper {
	
	/** タグ */
	private static final String TAG = "FragmentHelper";
	

	/**
	 * 登録する
	 * <pre>
	 * 現在の登録対象が開始済みの場合は restartLoader(0, null, fragment)、
	 * それ以外の場合は initLoader(0, null, fragment) で登録する
	 * </pre>
	 * @param fragment 登録するオブジェクト
	 * @param manager 登録先
	 */
	public static <T> void addFragment(LoaderManager.LoaderCallbacks<T> fragment, LoaderManager manager) {
		fragment.getClass().getSimpleName();
		final Loader<T> currentFragment = manager.getLoader(0);
		// A null result from getLoader(0) takes the same path as a loader that is not started.
		if (currentFragment == null || (currentFragment != null && !currentFragment.isStarted())) {
			manager.initLoader(0, null, fragment);
		} else {
			manager.restartLoader(0, null, fragment);
		}
	}
	
		
}
