package jp.solvolin.blog;

import a.a.a.a.c_2;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.b.a.b.e_2;
import com.b.a.c.d_2$1;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.a.b_2;
import com.crashlytics.android.c.l;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import jp.solvolin.android.lib.image.Analytics;
import jp.solvolin.blog.datasets.Article;
import jp.solvolin.blog.datasets.BlogInfo;
import jp.solvolin.blog.datasets.Category;
import jp.solvolin.blog.datasets.Comment;
import jp.solvolin.blog.datasets.DraftArticle;
import jp.solvolin.blog.datasets.DraftImage;
import jp.solvolin.blog.datasets.DraftMigration;
import jp.solvolin.blog.datasets.NoPermitComment;
import jp.solvolin.blog.datasets.UnreadComment;

/**
 * Application クラス
 */
public class SolvolinBlogApplication extends Application implements Analytics.TrackerProvider {
	private static final String TAG = "SolvolinBlogApplication";

	/** GoogleAnalytics */
	private Tracker tracker;

	/**
	 * Sets up crash reporting, the database, analytics and the image loader, in that order.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		l.a_2 coreBuilder = new l.a_2();
		// BuildFlags.DEBUG parses to true, so this assigns false.
		coreBuilder.a = !BuildFlags.DEBUG;
		l crashlyticsCore = coreBuilder.a();
		Crashlytics.Builder crashlyticsBuilder = new Crashlytics.Builder();
		if (crashlyticsBuilder.c != null) {
			throw new IllegalStateException("CrashlyticsCore Kit already set.");
		}
		crashlyticsBuilder.c = crashlyticsCore;
		if (crashlyticsBuilder.d != null) {
			if (crashlyticsBuilder.c != null) {
				throw new IllegalStateException("Must not use Deprecated methods delay(), disabled(), listener(), pinningInfoProvider() with core()");
			}
			crashlyticsBuilder.c = crashlyticsBuilder.d.a();
		}
		// Only slots still null get a default, so the value set above is kept.
		if (crashlyticsBuilder.a == null) {
			crashlyticsBuilder.a = new b_2();
		}
		if (crashlyticsBuilder.b == null) {
			crashlyticsBuilder.b = new com.crashlytics.android.b.a_2();
		}
		if (crashlyticsBuilder.c == null) {
			crashlyticsBuilder.c = new l();
		}
		c_2.a(this, new Crashlytics(crashlyticsBuilder.a, crashlyticsBuilder.b, crashlyticsBuilder.c));
		// The database must be initialized before DraftMigration runs below. Any new model class
		// has to be added in buildActiveAndroidConfig.
		ActiveAndroid.initialize(buildActiveAndroidConfig(this), false);
		DraftMigration.upgradeDataStructure(this);

		// Google Analytics
		GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
		// With dry run off, hits are sent rather than only logged.
		ga.setDryRun(false);
		ga.getLogger().setLogLevel(3);
		// The tracker stays null until this line has run.
		this.tracker = ga.newTracker(R.xml.tracker);

		com.b.a.b.c_2.a_2 optionsBuilder = new com.b.a.b.c_2.a_2();
		optionsBuilder.a = R.drawable.ic_cloud_circle_grey600_48dp;
		optionsBuilder.c = R.drawable.ic_error;
		optionsBuilder.j = com.b.a.b.a.d_2.EXACTLY;
		// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, and has no alpha channel.
		Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
		if (bitmapConfig == null) {
			throw new IllegalArgumentException("bitmapConfig can't be null");
		}
		optionsBuilder.k.inPreferredConfig = bitmapConfig;
		optionsBuilder.i = true;
		com.b.a.b.c_2 defaultOptions = optionsBuilder.a();

		e_2.a_2 configBuilder = new e_2.a_2(getApplicationContext());
		configBuilder.v = defaultOptions;
		configBuilder.c = 480;
		configBuilder.d = 800;
		configBuilder.e = null;
		com.b.a.b.d_2 imageLoader = com.b.a.b.d_2.a();
		if (configBuilder.f == null) {
			configBuilder.f = com.b.a.b.a_2.a(configBuilder.j, configBuilder.k, configBuilder.m);
		} else {
			configBuilder.h = true;
		}
		if (configBuilder.g_3 == null) {
			configBuilder.g_3 = com.b.a.b.a_2.a(configBuilder.j, configBuilder.k, configBuilder.m);
		} else {
			configBuilder.i = true;
		}
		// Each remaining slot is filled only if still null, so values set above take precedence.
		if (configBuilder.r == null) {
			if (configBuilder.s == null) {
				configBuilder.s = new com.b.a.a.a.b.b_2();
			}
			configBuilder.r = com.b.a.b.a_2.a(configBuilder.b, configBuilder.s, configBuilder.o, configBuilder.p);
		}
		if (configBuilder.q == null) {
			Context context = configBuilder.b;
			int memoryCacheSize = configBuilder.n;
			// A size of 0 means "pick one from the device memory class".
			if (memoryCacheSize == 0) {
				// メモリクラス (large heap の場合はその値) の 1/8 をキャッシュサイズとします
				ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
				int memoryClass = activityManager.getMemoryClass();
				// getLargeMemoryClass exists only from API 11, so it is read only there and only
				// for a large-heap app.
				if (Build.VERSION.SDK_INT >= 11 && (context.getApplicationInfo().flags & 0x100000) != 0) {
					memoryClass = activityManager.getLargeMemoryClass();
				}
				// The memory class is in megabytes. For example, 64 × 1048576 / 8 = 8388608 bytes,
				// an 8 MB cache.
				memoryCacheSize = memoryClass * 1048576 / 8;
			}
			configBuilder.q = new com.b.a.a.b.a.b_2(memoryCacheSize);
		}
		if (configBuilder.l) {
			configBuilder.q = new com.b.a.a.b.a.a_2(configBuilder.q, new d_2$1());
		}
		if (configBuilder.t == null) {
			configBuilder.t = new com.b.a.b.d.a_2(configBuilder.b);
		}
		if (configBuilder.u == null) {
			configBuilder.u = new com.b.a.b.b.a_2(configBuilder.w);
		}
		if (configBuilder.v == null) {
			configBuilder.v = new com.b.a.b.c_2.a_2().a();
		}
		imageLoader.a(new e_2(configBuilder, (byte) 0));
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// onTerminate is only called in emulated process environments, so the database is not
		// closed on real devices.
		ActiveAndroid.dispose();
	}

	/**
	 * Configuration を取得します.
	 *
	 * @param context Context
	 * @return Configuration
	 */
	public static Configuration buildActiveAndroidConfig(Context context) {
		// Lists every ActiveAndroid table class; a model missing here cannot be used for storage.
		return new Configuration.Builder(context)
			.setModelClasses(
				Article.class,
				BlogInfo.class,
				Category.class,
				Comment.class,
				DraftArticle.class,
				DraftImage.class,
				NoPermitComment.class,
				UnreadComment.class
			)
			.create();
	}

	/*--------------------------------------------------------------------------------
		Analytics.TrackerProvider interface
	--------------------------------------------------------------------------------*/
	@Override
	public final Tracker getTracker() {
		// Null if called before onCreate has set it.
		return this.tracker;
	}
}
