package jp.solvolin.android.lib.image;

import android.support.v4.app.u;

/**
 * {@link u} への登録処理の補助クラス
 */
public class FragmentHelper {
	
	/** タグ */
	private static final String TAG = "h";
	

	/**
	 * 登録する
	 * <pre>
	 * 現在の登録対象が開始済みの場合は u.a(fragment)、
	 * それ以外の場合は u.a(0, fragment) で登録する
	 * </pre>
	 * @param fragment 登録するオブジェクト
	 * @param manager 登録先
	 */
	public static <T> void addFragment(u.a_2<T> fragment, u manager) {
		fragment.getClass().getSimpleName();
		final android.support.v4.a.e currentFragment = manager.a();
		// A null result from manager.a() takes the same path as one whose s is false.
		if (currentFragment == null || (currentFragment != null && !currentFragment.s)) {
			manager.a(0, fragment);
		} else {
			manager.a(fragment);
		}
	}
	
		
}
