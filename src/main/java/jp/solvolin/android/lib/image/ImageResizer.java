/*
 * Turns an image reached by a content or file Uri into a smaller copy saved in a given directory,
 * keeping its aspect ratio and applying its rotation. resizeToFile chooses how to get a readable
 * file path from the Uri. Each route that gets a path ends in resizeFileRotated, which decodes
 * through decodeResizedBitmap and writes through saveBitmap. Decoding reads the bounds first, then
 * decodes with a sample size, scales to the exact target and rotates last. The caught failures on
 * every route return null instead of throwing.
 */
package jp.solvolin.android.lib.image;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import jp.solvolin.android.lib.file.FileUtils;

/**
 * 指定サイズにリサイズする
 */
public class ImageResizer {
	
	/** タグ */
	private static final String TAG = "ImageResizer";

	/**
	 * Private constructor; the class is used only through its static methods.
	 */
	private ImageResizer() {
	}
	
	/**
	 * 指定サイズにリサイズした画像をファイルに保存する<br>
	 * SRC画像のアスペクト比は変えず、長辺がmaxSizeを超える場合は長辺がmaxSizeになるようにリサイズされる。
	 * ファイル拡張子で画像フォーマットの判別を試み、判別できない場合はJPEG形式とする。<br>
	 * 例：10240x7680の画像を指定サイズ1200にすると、長辺(10240)を1200にするため1200x900の画像となる。<br>
	 * @param context Context
	 * @param src Uri
	 * @param maxSize リサイズ後のサイズ<br>
	 * @return 処理後のファイルパス（処理できなかった場合はnull）<br>
	 */
	@SuppressWarnings("resource")
	public static String resizeToFile(Context context, Uri src, int maxSize, File dstDir, String dstFileName) {
		new StringBuilder("resizeToFile src=").append(src).append(" maxSize=").append(maxSize).append(" dstDir=")
				.append(dstDir.getPath()).append(" dstFileName=").append(dstFileName);
		final String scheme = src.getScheme();
		// A content Uri with authority "media" is read through MediaStore columns, any other
		// content authority is copied to a temporary file first, and file Uris use their path
		// directly; any other scheme, such as http, returns null.
		if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
			// authorityで取得方法を切り替える
			final String authority = src.getAuthority();
			if (authority.equals("media")) {
				// Media
				return resizeMediaUri(context, src, maxSize, dstDir, dstFileName);
			} else {
				// media以外
				return resizeFromProvider(context, src, maxSize, dstDir, dstFileName);
			}
		} else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
			return resizeFilePath(src.getPath(), maxSize, dstDir, dstFileName);
		}
		return null;
	}
	
	/**
	 * Mediaからの取得
	 */
	@SuppressWarnings("resource")
	private static String resizeMediaUri(Context context, Uri src, int maxSize, File dstDir, String dstFileName) {
		final ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			// On this route the rotation comes from the stored orientation column, so Exif is not
			// read.
			final String[] mediaColumns = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION };
			final String where = null;
			final String[] selectionArgs = null;
			final String sortOrder = null;
			cursor = resolver.query(src, mediaColumns, where, selectionArgs, sortOrder);
		} catch (SQLiteException e) {
			return null;
		}
		
		// A null cursor or one with no first row gives no file path; only the first row is ever
		// used.
		if (cursor == null) {
			return null;
		}
		if (cursor.moveToFirst() == false) {
			cursor.close();
			return null;
		}
		
		try {
			// getColumnIndexOrThrow throws IllegalArgumentException when a requested column is
			// missing, which the catch turns into null; finally closes the cursor on each path
			// once a row was found.
			final String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			final int degree = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION));
			return resizeFileRotated(filePath, degree, maxSize, dstDir, dstFileName);
		} catch (IllegalArgumentException e) {
			return null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Media以外からのファイル取得
	 */
	private static String resizeFromProvider(Context context, Uri src, int maxSize, final File dstDir, final String dstFileName) {
		// The temporary copy is named from the current time in milliseconds inside dstDir; if that
		// name already exists the method returns null rather than overwrite it.
		final File f = new File(dstDir, "temp_" + String.valueOf(Calendar.getInstance().getTimeInMillis()));
		if (f.exists()) {
			new StringBuilder("resizeToFileFromOtherProvider error ").append(f.getPath()).append(" is exist");
			return null;
		}
		final ContentResolver resolver = context.getContentResolver();
		InputStream is = null;
		try {
			is = resolver.openInputStream(src);
			// The resize steps need a file path, so the whole stream is copied first; once
			// written, the copy is deleted after resizeFilePath returns, whatever its result.
			if (FileUtils.writeStreamToFile(is, f)) {
				final String newImagePath = resizeFilePath(f.getPath(), maxSize, dstDir, dstFileName);
				f.delete();
				return newImagePath;
			} else {
				return null;
			}
		} catch (SecurityException e) {
			return null;
		} catch (FileNotFoundException e) {
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
	}

	/**
	 * 画像ファイルをExifの回転角度に合わせてリサイズして保存し、保存先のファイルパスを取得する
	 */
	private static String resizeFilePath(String filePath, int maxSize, File dstDir, String dstFileName) {
		new StringBuilder("resizeToFile filePath=").append(filePath).append(" maxSize=").append(maxSize).append(" dstDir=")
				.append(dstDir.getPath()).append(" dstFileName=").append(dstFileName);
		int degrees = 0;
		// Files reached by path take their rotation from Exif, so a photo tagged as rotated 90 is
		// turned 90 degrees before saving.
		degrees = readExifRotation(filePath);
		return resizeFileRotated(filePath, degrees, maxSize, dstDir, dstFileName);
	}

	/**
	 * 指定されたファイルをRotate角度を指定してリサイズして保存し、保存先のファイルパスを取得する
	 * @param filePath 入力ファイルパス
	 * @param degrees 回転角度
	 * @param maxSize Bitmapの幅or高さの最大値
	 */
	private static String resizeFileRotated(String filePath, int degrees, int maxSize, File dstDir, String dstFileName) {
		new StringBuilder("resizeToFile filePath=").append(filePath).append(" degrees=").append(degrees).append(" maxSize=")
				.append(maxSize).append(" dstDir=").append(dstDir.getPath()).append(" dstFileName=").append(dstFileName);
		// The output format follows the input extension; only .jpg, .jpeg and .png are recognised,
		// and anything else, such as .webp, is saved as JPEG.
		CompressFormat format = compressFormatOf(filePath);
		if (format == null) {
			format = CompressFormat.JPEG;
		}
		
		final Bitmap image = decodeResizedBitmap(filePath, degrees, maxSize);
		if (image == null) {
			return null;
		}
		return saveBitmap(image, format, dstDir, dstFileName);
	}

	/**
	 * 指定されたファイルがRotate角度を指定したリサイズされたBitmapを取得する
	 * @param filePath 入力ファイルパス
	 * @param degrees 回転角度
	 * @param maxSize Bitmapの幅or高さの最大値
	 */
	public static Bitmap decodeResizedBitmap(String filePath, int degrees, int maxSize) {
		new StringBuilder("resizeToBitmap filePath=").append(filePath).append(" degrees=").append(degrees).append(" maxSize=")
				.append(maxSize);
		Bitmap image = null;
		final File file = new File(filePath);
		if (file.exists() == false) {
			return null;
		}
		final Options opt = new Options();
		// Bounds-only pass: outWidth and outHeight are filled without allocating pixels, and
		// non-positive values mean the file could not be read as an image.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opt);
		if (opt.outHeight <= 0 || opt.outWidth <= 0) {
			return null;
		}
		new StringBuilder("resizeToBitmap original image width=").append(opt.outWidth).append(" height=")
				.append(opt.outHeight);
		int requireWidth = 0;
		int requireHeight = 0;
		// The longer side is clamped to maxSize and the other scaled by the same ratio, truncated;
		// images already within maxSize keep their size. Example: 4000x3000 at 1200 takes the
		// width branch, giving 1200 and (int)(3000/4000*1200) = 900. A square takes the width
		// branch.
		if (opt.outHeight > opt.outWidth) {
			// 高さがmaxSizeとなるようにサイズを計算する
			if (opt.outHeight > maxSize) {
				requireHeight = maxSize;
				requireWidth = (int)((float)opt.outWidth / (float)opt.outHeight * maxSize);
			} else {
				requireHeight = opt.outHeight;
				requireWidth = opt.outWidth;
			}
		} else {
			// 幅がmaxSizeとなるようにサイズを計算する
			if (opt.outWidth > maxSize) {
				requireWidth = maxSize;
				requireHeight = (int)((float)opt.outHeight / (float)opt.outWidth * maxSize);
			} else {
				requireHeight = opt.outHeight;
				requireWidth = opt.outWidth;
			}
		}
		new StringBuilder("resizeToBitmap require width=").append(requireWidth).append(" height=").append(requireHeight);
		// 間引き率の計算
		opt.inSampleSize = calculateSampleSize(opt, requireWidth, requireHeight);
		// 画像の読み込み
		opt.inJustDecodeBounds = false;
		// The same Options, now with inJustDecodeBounds false, decodes real pixels at the chosen
		// sample size as 32-bit ARGB.
		opt.inPreferredConfig = Config.ARGB_8888;
		Bitmap scaledImage = BitmapFactory.decodeFile(filePath, opt);
		if (scaledImage == null) {
			return null;
		}

		// 要求サイズに合わせて変換
		new StringBuilder("resizeToBitmap scaled(1) image width=").append(scaledImage.getWidth()).append(" height=")
				.append(scaledImage.getHeight());
		// Sampling shrinks only by whole factors, so the decoded width can differ from
		// requireWidth, and then an exact matrix scale follows; only the width is compared, so a
		// matching width leaves the decoded height as is.
		if (scaledImage.getWidth() != requireWidth) {
			scaledImage = scaleBitmap(scaledImage, requireWidth, requireHeight);
		}
		new StringBuilder("resizeToBitmap scaled(2) image width=").append(scaledImage.getWidth()).append(" height=")
				.append(scaledImage.getHeight());
		
		// 回転
		image = rotateBitmap(scaledImage, degrees);
		new StringBuilder("resizeToBitmap rotate image width=").append(image.getWidth()).append(" height=")
				.append(image.getHeight());
		// Rotation ran after scaling, on the smaller bitmap; for 90 or 270 degrees the result's
		// width and height are swapped against requireWidth and requireHeight.
		return image;
	}
	
	/**
	 * 間引き率の計算
	 */
	private static int calculateSampleSize(Options opt, int requireWidth, int requireHeight) {
		final int height = opt.outHeight;
		final int width = opt.outWidth;
		
		// No sampling when the image already fits; otherwise the longer side divided by its
		// target, rounded down, so 4000 wide against 1200 gives floor(3.33) = 3. Equal sides use
		// the height.
		if (height <= requireHeight && width <= requireWidth) {
			return 1;
		}
		
		if (width > height) {
			// 横向き
			return (int)Math.floor((double)width / requireWidth);
		} else {
			// 縦向き
			return (int)Math.floor((double)height / requireHeight);
		}
	}
	
	/**
	 * Bitmapを回転する
	 */
	private static Bitmap rotateBitmap(Bitmap source, int degrees) {
		if (degrees == 0 || source == null) {
			return source;
		}
		
		Bitmap convert = null;
		final Matrix mat = new Matrix();
		// The matrix turns about the centre; createBitmap sizes the result to the rotated bounds,
		// so 90 and 270 swap width and height.
		mat.setRotate(degrees, source.getWidth() / 2f, source.getHeight() / 2f);
		// Bitmap作成
		try {
			convert = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), mat, true);
			// The input is recycled only when a new bitmap was made, so callers must use the
			// returned one; on OutOfMemoryError the unrotated input comes back.
			if (source != convert) {
				source.recycle();
				source = convert;
			}
		} catch (OutOfMemoryError e) {
			// nothing do
		}
		return source;
	}
	
	/**
	 * Bitmapを拡大縮小する
	 * @param source オリジナルBitmap
	 * @param requireWidth 新しい幅
	 * @param requireHeight 新しい高さ
	 * @return 拡大縮小後のBitmap
	 */
	private static Bitmap scaleBitmap(Bitmap source, int requireWidth, int requireHeight) {
		if (source == null) {
			return source;
		}

		// 縮小率
		final float scaleW = requireWidth / (float)source.getWidth();
		final float scaleH = requireHeight / (float)source.getHeight();
		
		// A target side of 0, as for a 5000x2 image fitted to 1200 where the height truncates to
		// 0, leaves the bitmap unscaled.
		if (scaleW == 0 || scaleH == 0) {
			return source;
		}
		
		final Matrix mat = new Matrix();
		mat.setScale(scaleW, scaleH);
		Bitmap convert = null;
		try {
			convert = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), mat, true);
			// As in rotateBitmap, the input is recycled once replaced, and an OutOfMemoryError
			// returns it unscaled.
			if (source != convert) {
				source.recycle();
				source = convert;
			}
		} catch (OutOfMemoryError e) {
			// nothing do
		}
		return source;		
	}

	/**
	 * 画像フォーマットを判別する
	 * @param filePath ファイルパス
	 * @return 画像フォーマット（判別できない場合はnull）<br>
	 */
	private static CompressFormat compressFormatOf(String filePath) {
		// The extension runs from the last dot in the whole path, dot included, so "/a/b.v2/photo"
		// yields ".v2/photo" and null, while "IMG.JPG" matches JPEG ignoring case.
		final int dotIndex = filePath.lastIndexOf(".");
		if (dotIndex < 0) {
			return null;
		}
		final String ext = filePath.substring(dotIndex, filePath.length());
		if (".jpeg".equalsIgnoreCase(ext) || ".jpg".equalsIgnoreCase(ext)) {
			return CompressFormat.JPEG;
		} else if (".png".equalsIgnoreCase(ext)) {
			return CompressFormat.PNG;
		} else {
			return null;
		}
	}
	
	/**
	 * JPEG形式の画像ファイルのExif情報から回転角度を読み取る<br>
	 * JPEG以外の場合は、0度を示す値を返却する。<br>
	 * @param filePath 
	 * @return 回転角度（90, 180, 270, 0）<br>0は回転しないことを示す。<br>
	 */
	private static int readExifRotation(String filePath) {
		final ExifInterface exif;
		try {
			exif = new ExifInterface(filePath);
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
		final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		int degrees = 0;
		// Only the three plain rotation tags map to degrees; normal, missing and mirrored
		// orientations give 0, as does a file Exif cannot open.
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			degrees = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			degrees = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			degrees = 270;
			break;
		}
		return degrees;
	}

	/**
	 * Bitmapを指定ファイルに保存する<br>
	 * 画像ファイルは品質100で圧縮保存される。
	 * @param bitmapOrg 保存するBitmap
	 * @param format 画像形式（JPEGまたはPNGのみ対応。JPEG/PNG以外の指定はJPEG形式として処理される）
	 * @param dstDir ビットマップをファイルとして保存する場合のディレクトリ
	 * @param dstFileName 保存ファイル名
	 * @return 保存したファイルパス（失敗した場合はnull）
	 */
	@SuppressWarnings("resource")
	private static String saveBitmap(Bitmap bitmapOrg, CompressFormat format, File dstDir, String dstFileName) {
		// フォーマット補正
		File f = null;
		// The extension is added from the format, so "out" becomes "out.jpg" or "out.png", and a
		// name already ending in .jpg gets a second one; an existing file of that name is
		// overwritten.
		if (format == CompressFormat.JPEG) {
			f = new File(dstDir, dstFileName + ".jpg");
		} else if (format == CompressFormat.PNG) {
			f = new File(dstDir, dstFileName + ".png");
		} else {
			format = CompressFormat.JPEG;
			f = new File(dstDir, dstFileName + ".jpg");
		}
		
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			if (!bitmapOrg.compress(format, 100, out)) {
				return null;
			}
		} catch (FileNotFoundException e) {
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
		return f.getPath();
	}
	
	/**
	 * 120dpの時のピクセル値を返す
	 */
	public static float dp120ToPixels() {
		final Resources resources = Resources.getSystem();
		final DisplayMetrics metrics = resources.getDisplayMetrics();
		final float densityDpi = metrics.densityDpi;
		// DENSITY_DEFAULT is 160, so a 480 dpi screen gives 480 / 160 * 120 = 360 pixels.
		return densityDpi / DisplayMetrics.DENSITY_DEFAULT * 120f;
	}
	

}
