package jp.solvolin.blog.fragment.richeditor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.List;

import jp.solvolin.android.lib.image.ImageResizer;
import jp.solvolin.android.lib.toast.ToastUtils;
import jp.solvolin.blog.R;
import jp.solvolin.blog.apiwrapper.ImageInfo;
import jp.solvolin.blog.datasets.CursorPosition;

/**
 * Static helpers that insert SolvolinImageSpans and enforce the photo limit. The class cannot be
 * instantiated.
 */
public class ImageSpanHelper {
	private static final String TAG = "ImageSpanHelper";

	private ImageSpanHelper() { /* do not instantiate me */ }
	
	//
	// add and check ImageSpan
	//
	/**
	 * 画像挿入 (SolvolinImageSpanとして)
	 */
	public static Editable insertImage(Context context, Editable text, CursorPosition cp, ImageInfo imageInfo, int align, boolean spaces) {
		// image size
		int imageSize = (int)ImageResizer.dp120ToPixels();

		// リサイズはBitmapから行う
		Uri uri = Uri.parse(imageInfo.imagePath);
		String scheme = uri.getScheme();
		// Only file: URIs are decoded here, at the dp120 pixel size. Other schemes get a
		// placeholder icon.
		if ("file".equals(scheme)) {
			// local file
			try {
				int degrees = 0;
				Bitmap bmp = ImageResizer.decodeResizedBitmap(Uri.parse(imageInfo.imagePath).getPath(), degrees, imageSize);
				if (bmp != null) {
					return ImageSpanHelper.insertBitmap(text, cp, imageInfo, bmp, align, spaces);
				} else {
					// A null bitmap is turned into NotFoundException, so it takes the same
					// error-icon fallback as a missing file.
					throw new Resources.NotFoundException("bitmap is null");
				}
			} catch (Resources.NotFoundException e) {
				// ファイルが取得できない場合
				return ImageSpanHelper.insertResourceImage(context, R.drawable.ic_error, text, cp, imageInfo, align, spaces);
			}
		} else {
			// ローカルファイル以外の場合はアイコンを表示する
			return ImageSpanHelper.insertResourceImage(context, R.drawable.ic_cloud_circle_grey600_48dp, text, cp, imageInfo, align, spaces);
		}
	}

	/**
	 * リソース画像を埋め込む
	 * @param context appContext
	 * @param resId drawable resource id
	 * @param text editable
	 * @param cp selection
	 * @param imageInfo image data
	 * @return Editable object
	 */
	private static Editable insertResourceImage(Context context, int resId, Editable text, CursorPosition cp, ImageInfo imageInfo, int align, boolean spaces) {
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId);
		if (bmp != null) {
			return ImageSpanHelper.insertBitmap(text, cp, imageInfo, bmp, align, spaces);
		} else {
			throw new Resources.NotFoundException("bitmap is null");
		}
	}
	
	/**
	 * 画像を span オブジェクトとして挿入する
	 * @param text editable
	 * @param cp cursor position
	 * @param imageInfo image data
	 * @param bmp bitmap object
	 * @return Editable object
	 */
	private static Editable insertBitmap(Editable text, CursorPosition cp, ImageInfo imageInfo, Bitmap bmp, int align, boolean spaces) {
		BitmapDrawable drawable = new BitmapDrawable(Resources.getSystem(), bmp);
		drawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());

		// Adds one space for the span to cover. For example, cp.start=7 makes the span cover 7..8.
		// Note that cp is modified in place.
		if (spaces) {
			// 挿入位置に半角スペースを追加する
			text.insert(cp.start, " "); 
			cp.end = cp.start + 1;
		}
		
		// ImageSpan を作成する
		SolvolinImageSpan span = new SolvolinImageSpan(drawable, imageInfo);
		span.alignment = align; // image-alignment config
		span.setSpanRange(cp.start, cp.end);
		// EXCLUSIVE_EXCLUSIVE keeps text typed beside the image out of the span.
		text.setSpan(span, cp.start, cp.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return text;
	}
	
	//
	// MAX 10写真の登録枚数をチェックする
	//
	/**
	 * toast
	 */
	public static void showMaxPhotosToast(Context context) {
		// MAX 10 件です
		String s = com.squareup.phrase.Phrase.from(context, R.string.Editor_Toast_OverMaxPhotoListSize).put("size", 10).format().toString();
		ToastUtils.showToast(context, s);
	}
	
	public static boolean isPhotoLimitReached(List<ImageInfo> photos, Editable content) {
		// 保持しているものと本文中の画像の合計
		ImageSpan[] imageSpans = content.getSpans(0, content.length(), SolvolinImageSpan.class);
		// The limit is reached at 10 combined. For example, 4 images in the body plus 6 listed
		// gives 10, and the add is refused.
		return imageSpans.length + photos.size() >= 10;
	}
	
}
