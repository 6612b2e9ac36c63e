/*
 * Sets up process-wide services once when the app starts: crash reporting, the local ActiveAndroid
 * database with its model list, a Google Analytics tracker and the shared image loader. The
 * database is opened before the draft migration runs against it, and it is disposed in
 * onTerminate. The tracker is kept in a field and handed out through the TrackerProvider
 * interface; it stays null until onCreate has run.
 */
package jp.solvolin.blog;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import io.fabric.sdk.android.Fabric;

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

	@Override
	public void onCreate() {
		super.onCreate();

		// BuildFlags.DEBUG parses to true, so this passes false.
		Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(!BuildFlags.DEBUG).build()).build());
		// The database must be initialized before DraftMigration runs below. Any new model class
		// has to be added in buildConfiguration.
		ActiveAndroid.initialize(buildConfiguration(this), false);
		DraftMigration.upgradeDataStructure(this);

		// Google Analytics
		GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
		// With dry run off, hits are actually sent to Analytics instead of being discarded
		// locally.
		ga.setDryRun(false);
		ga.getLogger().setLogLevel(3);
		this.tracker = ga.newTracker(R.xml.tracker);

		// These defaults apply to every display call that passes no options of its own: a
		// placeholder while loading, an error image on failure, exact scaling, RGB_565 bitmaps at
		// 2 bytes per pixel instead of 4 for ARGB_8888, and caching on disk.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_cloud_circle_grey600_48dp)
			.showImageOnFail(R.drawable.ic_error)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.cacheOnDisk(true)
			.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
			.defaultDisplayImageOptions(defaultOptions)
			.memoryCacheExtraOptions(480, 800)
			.diskCacheExtraOptions(0, 0, null)
			.build();
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Closes the database opened in onCreate; the platform calls onTerminate only in emulated
		// processes, so on a device this step is normally not reached.
		ActiveAndroid.dispose();
	}

	/**
	 * Configuration を取得します.
	 *
	 * @param context Context
	 * @return Configuration
	 */
	public static Configuration buildConfiguration(Context context) {
		// Registers these eight model classes as ActiveAndroid tables; onCreate passes the result
		// to ActiveAndroid.initialize.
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
		return this.tracker;
	}
}
