/*
 * Brings saved drafts up to data structure version 2, keeping the version number in the private
 * "pref" preferences. For every draft that has images, local images move into a folder of their
 * own, and HTML for each usable image is appended to the draft body, which is then saved.
 * Afterwards all DraftImage rows are deleted and the version is set to 2.
 */
package jp.solvolin.blog.datasets;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.activeandroid.query.Delete;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.solvolin.blog.apiwrapper.DraftPostHelper;
import jp.solvolin.blog.apiwrapper.ImageInfo;

public class DraftMigration {
	@SuppressWarnings("unused")
	private static final String LOG_TAG = "DraftMigration";

	private DraftMigration(){}

	/**
	 * 下書きの内容を新しいデータ保存構造にあわせて最新化する
	 */
	public static void upgradeDataStructure(final Context context) {
		SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		int dataStructureVersion = pref.getInt("data_structure_version", 0);

		// The version defaults to 0 when it was never stored; 2 or higher means the migration has
		// already run.
		if (dataStructureVersion >= 2) { return; }

		if(dataStructureVersion < 2) {
			updateToVersion2(context);
		}

		// This is written even when updateToVersion2 returned early because there were no drafts,
		// so the migration is not tried again.
		PreferenceHelper.getEditor(context).putInt("data_structure_version", 2).apply();
	}

	/**
	 * データを差し替える
	 *
	 *  * 変更内容
	 *  	下書きの本文の最後に画像を追加
	 */
	private static void updateToVersion2(final Context context) {
		String draftPath = context.getFilesDir() + "/draft";

		// 下書きを全件取得
		List<DraftArticle> draftArticles = BaseModel.findList(DraftArticle.class, null, null, null);
		if (draftArticles == null || draftArticles.size() <= 0) return;

		for (DraftArticle draftArticle : draftArticles) {
			long draftId = draftArticle.getId();

			// 下書きに紐付く画像を取得
			List<DraftImage> draftImages = BaseModel.findList(DraftImage.class, "draft_id=?", new String[]{String.valueOf(draftId)}, null);
			if (draftImages == null || draftImages.size() <= 0) {
				continue;
			}
			new StringBuilder("updateToVersion2 find image count=").append(draftImages.size());

			// 下書き用ディレクトリを作成
			File imageDir = new File(draftPath+"/"+String.valueOf(draftId));
			// An existing folder files/draft/<id> marks the draft as migrated, which keeps its
			// images from being appended twice.
			if (imageDir.exists()) {
				// ディレクトリが存在している場合は、移行済みと判断し処理をスキップ
				continue;
			}
			imageDir.mkdirs();

			// 画像毎に処理
			List<ImageInfo> imageInfos = new ArrayList<>();
			for (DraftImage draftImage : draftImages) {
				if (draftImage == null || TextUtils.isEmpty(draftImage.imagePath)) {
					continue;
				}
				ImageInfo imageInfo = null;

				// ローカルパスか否かでファイルの移動を行なうか決める
				if (draftImage.imagePath.indexOf("file://") != 0) {
					// ローカルパスでない時
					imageInfo = new ImageInfo(draftImage.imagePath, draftImage.thumbnailPath, draftImage.imageName);
				} else {
					// ローカルパスの時
					// ファイルを移動する
					String oldPath = draftImage.imagePath.substring(7);
					if (oldPath.indexOf(draftPath) != 0) {
						continue;
					}
					File localFile = new File(oldPath);
					if (!localFile.exists()) {
						continue;
					}
					File newFile = new File(imageDir, localFile.getName());
					// renameTo moves the file into the draft's folder under the same name; if the
					// move fails, the image is skipped and its file stays where it was.
					if (!localFile.renameTo(newFile)) {
						continue;
					}
					if (!newFile.exists()) {
						continue;
					}
					imageInfo = new ImageInfo("file://" + newFile.getPath());
				}

				// 画像を追加
				imageInfos.add(imageInfo);
				new StringBuilder("updateToVersion2 update ").append(draftImage.imagePath);
			}

			// 画像が追加されていたら、下書き本文に画像を追加して保存する
			if (imageInfos.size() > 0) {
				// 下書き本文の末尾に画像を貼り付ける
				draftArticle.body = draftArticle.body + "\n" +
									  DraftPostHelper.buildImageHtml(imageInfos);
				new StringBuilder("updateToVersion2 update draftArticle body=").append(draftArticle.body);
				draftArticle.save();
			}

		}
		// 下書きに紐付いている画像情報は全て不要となるので、全件削除
		new Delete().from(DraftImage.class).execute();
	}
}
