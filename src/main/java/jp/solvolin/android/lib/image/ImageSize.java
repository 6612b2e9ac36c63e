/*
 * Holds a width and height pair made only through scaleToFit, which fits a size into a square
 * border keeping its aspect ratio.
 */
package jp.solvolin.android.lib.image;

/**
 * 画像サイズ情報を保持する
 */
public class ImageSize {

	/** TAG */
	private final static String TAG = "ImageSize";

	/**
	 * イメージ幅
	 */
	public int width;

	/**
	 * イメージの高さ
	 */
	public int height;

	private ImageSize(int inWidth, int inHeight) {
		width = inWidth;
		height = inHeight;
	}

	/**
	 * Integer division: 4000x3000 with border 1200 gives 1200x900; a square uses the height
	 * branch.
	 */
	public static ImageSize scaleToFit(int inWidth, int inHeight, int borderPixels) {
		int outWidth = 0;
		int outHeight = 0;
		if (inWidth > inHeight) {
			outWidth = borderPixels;
			outHeight = (inHeight * borderPixels) / inWidth; 
		} else {
			outWidth = (inWidth * borderPixels) / inHeight;
			outHeight = borderPixels;
		}
		ImageSize rec = new ImageSize(outWidth, outHeight);
		return rec;
	}

}
