/*
 * Registers a callbacks object with a LoaderManager under loader id 0. It uses initLoader when no
 * loader with that id exists or the existing one has not started, and restartLoader when one has
 * already started, so a started loader loads again with the given callbacks.
 */
package jp.solvolin.android.lib.image;

import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

/**
 * {@link LoaderManager} への登録処理の補助クラス
 */
public class LoaderHelper {
	
	/** タグ */
	private static final String TAG = "LoaderHelper";
	

	/**
	 * 登録する
	 * <pre>
	 * 現在の登録対象が開始済みの場合は restartLoader(0, null, callbacks)、
	 * それ以外の場合は initLoader(0, null, callbacks) で登録する
	 * </pre>
	 * @param callbacks 登録するオブジェクト
	 * @param manager 登録先
	 */
	public static <T> void initOrRestartLoader(LoaderManager.LoaderCallbacks<T> callbacks, LoaderManager manager) {
		callbacks.getClass().getSimpleName();
		final Loader<T> currentLoader = manager.getLoader(0);
		// A null result from getLoader(0) takes the same path as a loader that is not started.
		if (currentLoader == null || (currentLoader != null && !currentLoader.isStarted())) {
			manager.initLoader(0, null, callbacks);
		} else {
			manager.restartLoader(0, null, callbacks);
		}
	}
	
		
}
