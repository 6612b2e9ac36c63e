/*
 * Stores one image of a draft in tbl_draft_image, linked to its draft through draftId, together
 * with the image path, thumbnail path and name; DraftMigration reads these rows by draft_id and
 * then deletes them all.
 */
package jp.solvolin.blog.datasets;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "tbl_draft_image", id = "_id")
public class DraftImage extends BaseModel {
	@SuppressWarnings("unused")
	private static final String LOG_TAG = "DraftImage";

	@Column(name = "draft_id")
	public long draftId;

	@Column(name = "image_path")
    public String imagePath;

	@Column(name = "thumbnail_path")
    public String thumbnailPath;

	@Column(name = "image_name")
    public String imageName;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder()
		.append(super.toString())
		.append(" mDraftId="+draftId)
		.append(" mImagePath="+imagePath)
		.append(" mThumbnailPath="+thumbnailPath)
		.append(" mImageName="+imageName);
		return sb.toString();
	}
}
