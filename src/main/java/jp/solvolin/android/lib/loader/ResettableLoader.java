package jp.solvolin.android.lib.loader;

import android.content.Context;

public abstract class ResettableLoader<D> extends android.support.v4.a.a_2<D> {

    private D data;

    public ResettableLoader(Context context) {
        super(context);
    }

    // 結果を保持して配信する
    @Override
    public final void b(D d) {
        new StringBuilder("deliverResult isReset=").append(s);
        if (s) {
            // リセット済みの場合は結果を破棄する
            return;
        }

        // Kept so f can redeliver it instead of calling k.
        data = d;
        super.b(d);
    }

    // 保持している結果があれば再配信し、なければ読み込みを開始する
    @Override
    public final void f() {
        if (data != null && !n()) {
            b(data);
            return;
        }
        k();
    }

    @Override
    public final void g() {
        j();
    }

    // リセット時は保持している結果も破棄する
    @Override
    public final void h() {
        super.h();
        j();
        // Cleared after reset so a later f does not redeliver a stale result.
        data = null;
    }

}
