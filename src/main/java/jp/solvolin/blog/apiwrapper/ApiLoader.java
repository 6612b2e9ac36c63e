package jp.solvolin.blog.apiwrapper;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;

import jp.solvolin.android.lib.util.IntentHelper;

/**
 * Loader を利用してAPIを使うための親クラス.
 * @param <D> ローダーが読み込むデータの型
 * @param <T> コールバックに渡す結果の型
 */
public abstract class ApiLoader<D, T> {

	private static final String TAG = "ApiLoader";
	Listener<T> listener;
	FragmentActivity activity;
	LoadProgressListener progressListener;

	protected ApiLoader(FragmentActivity activity) {
		this.activity = activity;
	}

	/**
	 * 実際に使用するローダーのコールバックを作成する.
	 * @return 作成したローダーのコールバック
	 */
	protected abstract LoaderManager.LoaderCallbacks<D> createLoader();

	/**
	 * 読み込みを起動する
	 * @param callback 成功時・失敗時に呼び出される
	 * @param progressListener 読み込みの開始時・終了時に呼び出される
	 */
	public void load(Listener<T> callback, LoadProgressListener progressListener) {
		// Each call replaces the stored callbacks, so only the latest pair is kept.
		listener = callback;
		this.progressListener = progressListener;
		LoaderManager.LoaderCallbacks<D> loader = createLoader();
		IntentHelper.initLoader(activity, loader);
	}

	/**
	 * コールバック用
	 * @param <T> 取得する型
	 */
	public interface Listener<T> {
		/**
		 * 読み込み成功時に呼ばれる
		 * @param returnValue コントローラによって加工された結果
		 * @param cache キャッシュからの読み込みかどうか
		 */
		void onSuccess(T returnValue, boolean cache);

		/**
		 * Called when loading fails; no error detail is passed.
		 */
		void onFailure();
	}

}
