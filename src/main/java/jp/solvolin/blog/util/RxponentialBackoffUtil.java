package jp.solvolin.blog.util;

import android.support.annotation.Keep;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import d.b_2$4;
import d.c.e;
import d.d.a.g;
import d.h.d_2;

public final class RxponentialBackoffUtil {
    /**
     * 指数関数的バックオフ（例: 1s, 4s, 9s, ...)を使ってリトライを繰り返す
     * @param backoffUnit 待ち時間の係数の単位
     * @param <T> Observableの型
     */
    public static <T> d.b_2.e<T, T> exponentialBackoff(final TimeUnit backoffUnit) {
        // Wait time per retry is backoffTime × count², in units of backoffUnit. For example, retry
        // 3 waits 9 units.
        final long backoffTime = 1L;
        final int maxRetries = 5;
        return observable -> {
            // With maxRetries 5 this is 6. A value of zero or less gives no practical limit.
            final int attempts = maxRetries > 0 ? maxRetries + 1 : Integer.MAX_VALUE;

            e<d.b_2<? extends Throwable>, d.b_2<?>> retryHandler = errors -> d.b_2.b(
                    errors,
                    d.b_2.a(attempts), (throwable, retrycount) -> retrycount
                )
                .a(retrycount -> {
                    // The cast comes before the multiply, so the square is computed in long
                    // arithmetic.
                    long delay = backoffTime * ((long) retrycount * retrycount);
                    // A negative result can only come from overflow, so it is clamped to the
                    // longest wait.
                    if (delay < 0) delay = Long.MAX_VALUE;

                    // Once the count reaches attempts, an AttemptsReachesMaxNumberException is
                    // emitted instead of another delay.
                    if (attempts == retrycount) {
                        return d.b_2.b(new AttemptsReachesMaxNumberException());
                    } else {
                        return d.b_2.a(delay, backoffUnit, d_2.a());
                    }
                });

            // エラー時に retryHandler に従って再購読する
            return g.a(observable, new b_2$4(observable, retryHandler), d_2.a());
        };
    }

    /**
     * リトライの最大回数に達しても正常に処理を完了できなかった場合にスローされるエラー。
     */
    @Keep
    public static class AttemptsReachesMaxNumberException extends IOException {
        /**
         * Any two instances are equal because only canonical class names are compared. A class
         * with no canonical name never equals anything.
         */
        @Override
        public boolean equals(Object obj) {
            String classCanonicalName = this.getClass().getCanonicalName();
            String objClassCanonical = obj.getClass().getCanonicalName();

            if (classCanonicalName == null || objClassCanonical == null) {
                return false;
            } else {
                return classCanonicalName.equals(objClassCanonical);
            }
        }
    }
}
