package jp.solvolin.android.lib.loader;

import android.content.Context;

public abstract class ResettableLoader<D> extends android.support.v4.content.AsyncTaskLoader<D> {

    private D data;

    public ResettableLoader(Context context) {
        super(context);
    }

    // 結果を保持して配信する
    @Override
    public final void deliverResult(D d) {
        new StringBuilder("deliverResult isReset=").append(isReset());
        if (isReset()) {
            // リセット済みの場合は結果を破棄する
            return;
        }

        // Kept so onStartLoading can redeliver it instead of calling forceLoad.
        data = d;
        super.deliverResult(d);
    }

    // 保持している結果があれば再配信し、なければ読み込みを開始する
    @Override
    public final void onStartLoading() {
        if (data != null && !takeContentChanged()) {
            deliverResult(data);
            return;
        }
        forceLoad();
    }

    @Override
    public final void onStopLoading() {
        cancelLoad();
    }

    // リセット時は保持している結果も破棄する
    @Override
    public final void onReset() {
        super.onReset();
        cancelLoad();
        // Cleared after reset so a later onStartLoading does not redeliver a stale result.
        data = null;
    }

}
