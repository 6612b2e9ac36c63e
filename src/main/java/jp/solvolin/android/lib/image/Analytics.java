/*
 * Wraps a Google Analytics Tracker so callers can send event hits with a category, an action and
 * an optional label. getInstance asks the TrackerProvider for its Tracker once and builds an
 * EventTracker around it. Every later sendEvent goes to that same Tracker.
 */
package jp.solvolin.android.lib.image;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Tracker用のユーティリティ
 */
public final class Analytics {

    /**
     * Tracker提供元を表すインターフェース
     */
    public static interface TrackerProvider {

        /**
         * Tracker提供元からTrackerを取得する
         *
         * @return Tracker
         */
        Tracker getTracker();
    }

    /**
     * Tracker提供元の{@link Tracker}からEventTrackerを生成する
     *
     * @param trackerProvider Tracker提供者
     * @return EventTracker
     */
    public static EventTracker getInstance(TrackerProvider trackerProvider) {
        // getTracker is called only here. A provider that later hands out a different Tracker does
        // not change an EventTracker that was already built.
        return new Analytics.EventTracker(trackerProvider.getTracker());
    }

    /**
     * Tracker
     */
    public static final class EventTracker {

        Tracker tracker;

        public EventTracker(Tracker tracker) {
            this.tracker = tracker;
        }

        /**
         * Trackerに送信する
         *
         * @param category
         * @param action
         * @param label nullの場合は設定しない
         */
        public final void sendEvent(String category, String action, String label) {
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
            eventBuilder.setCategory(category).setAction(action);
            if (label != null) {
                eventBuilder.setLabel(label);
            }
            tracker.send(eventBuilder.build());
        }
    }

}
