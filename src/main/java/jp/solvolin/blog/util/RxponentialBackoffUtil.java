/*
 * Builds a retry transformer that resubscribes to a failing Observable with growing waits. The
 * wait before retry n is n squared times the given unit, so the waits are 1, 4, 9, 16 and 25
 * units. After the fifth retry fails, the stream errors with AttemptsReachesMaxNumberException in
 * place of the source error.
 */
package jp.solvolin.blog.util;

import android.support.annotation.Keep;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class RxponentialBackoffUtil {
    /**
     * 指数関数的バックオフ（例: 1s, 4s, 9s, ...)を使ってリトライを繰り返す
     * @param backoffUnit 待ち時間の係数の単位
     * @param <T> Observableの型
     */
    public static <T> Observable.Transformer<T, T> exponentialBackoff(final TimeUnit backoffUnit) {
        final long backoffTime = 1L;
        final int maxRetries = 5;
        return observable -> {
            // With maxRetries 5 this is 6, which gives 5 retries plus one extra slot that signals
            // the end. A non-positive maxRetries would make the count effectively unlimited.
            final int attempts = maxRetries > 0 ? maxRetries + 1 : Integer.MAX_VALUE;

            // Each upstream error is paired with the next number from 1 to attempts, so the counts
            // arrive in order, one per failure.
            Func1<Observable<? extends Throwable>, Observable<?>> retryHandler = errors -> Observable.zip(
                    errors,
                    Observable.range(1, attempts), (throwable, retrycount) -> retrycount
                )
                .flatMap(retrycount -> {
                    long delay = backoffTime * ((long) retrycount * retrycount);
                    // Guards against the product overflowing into a negative number.
                    if (delay < 0) delay = Long.MAX_VALUE;

                    // The sixth error arrives with count 6, which equals attempts. It ends the
                    // stream with the custom exception and starts no timer.
                    if (attempts == retrycount) {
                        return Observable.error(new AttemptsReachesMaxNumberException());
                    } else {
                        return Observable.timer(delay, backoffUnit, Schedulers.trampoline());
                    }
                });

            // エラー時に retryHandler に従って再購読する
            return observable.retryWhen(retryHandler, Schedulers.trampoline());
        };
    }

    /**
     * リトライの最大回数に達しても正常に処理を完了できなかった場合にスローされるエラー。
     */
    @Keep
    public static class AttemptsReachesMaxNumberException extends IOException {
        /**
         * Two instances are equal when their classes have the same canonical name. The result is
         * false when either class has no canonical name, for example an anonymous subclass.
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
